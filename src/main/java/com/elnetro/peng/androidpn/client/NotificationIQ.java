/*
 * Represents a push-notification IQ packet that carries an optional title and message.
 * getChildElementXML writes them as child elements of a notification element in this namespace,
 * escaping their text for XML. Fields left null are omitted.
 */
package com.elnetro.peng.androidpn.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送通知 IQ: <notification xmlns="mppp:iq:notification"> with a title and the push message.
 */
public class NotificationIQ extends IQ {

	public static final String ELEMENT_NAME = "notification";

	public static final String NAMESPACE = "mppp:iq:notification";

	private String title;

	private String messages;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// The namespace is written on the child element itself, e.g. <notification
		// xmlns="mppp:iq:notification">.
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (title != null) {
			// Text is escaped, so a title of "a<b" is written as "a&lt;b" and cannot break the
			// surrounding XML.
			buf.append("<title>").append(StringUtils.escapeForXML(title)).append("</title>");
		}
		if (messages != null) {
			// The messages field is serialized under the element name message, singular.
			buf.append("<message>").append(StringUtils.escapeForXML(messages)).append("</message>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}
}

/*
 * Builds a NotificationIQ from an incoming notification element by reading forward through the
 * parser and copying the text of the title and message children.
 */
package com.elnetro.peng.androidpn.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析推送通知 IQ (registered by XmppManager for NotificationIQ's element and namespace).
 */
public class NotificationIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		int eventType = parser.next();
		// Only the notification element's own end tag ends the loop, so other child elements are
		// passed over unread.
		while (!(eventType == XmlPullParser.END_TAG
				&& NotificationIQ.ELEMENT_NAME.equals(parser.getName()))) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("title".equals(parser.getName())) {
					// nextText also consumes the child's closing tag before the loop advances.
					notification.setTitle(parser.nextText());
				} else if ("message".equals(parser.getName())) {
					notification.setMessages(parser.nextText());
				}
			}
			eventType = parser.next();
		}
		return notification;
	}
}

// Stand-in for the androidpn push server's admin: logs in to prosody (stubs/prosody.sh, stubs/prosody.cfg.lua)
// as its admin and sends a JSON push {"pushtype","title","paramid","paramid2"} to the devices online, as an
// announcement (mod_announce: a message to <host>/announce/online), or as a notification IQ to one device.
// Host and port are the app's push settings, src/main/res/raw/androidpn.
// Usage: java stubs.push.PushSender pushtype title [paramid [paramid2]]
package stubs.push;

import com.elnetro.peng.androidpn.client.NotificationIQ;
import com.elnetro.peng.androidpn.client.XmppManager;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class PushSender {

	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	/** The push as the app's NotificationReceiver reads it. */
	public static String json(String pushtype, String title, String paramid, String paramid2) {
		Map<String, String> push = new LinkedHashMap<String, String>();
		push.put("pushtype", pushtype);
		push.put("title", title);
		push.put("paramid", paramid);
		push.put("paramid2", paramid2);
		return new Gson().toJson(push);
	}

	/** Sends the push to every device online. */
	public static void push(String json) throws Exception {
		Message message = new Message();
		message.setBody(json);
		send(message, null, "/announce/online");
	}

	/** Sends the push as a notification IQ to one device, by its account (XmppManager.XMPP_USERNAME). */
	public static void pushIQ(String username, String title, String json) throws Exception {
		NotificationIQ iq = new NotificationIQ();
		iq.setType(IQ.Type.SET);
		iq.setTitle(title);
		iq.setMessages(json);
		send(iq, username, "/" + XmppManager.XMPP_RESOURCE_NAME);
	}

	private static void send(Packet packet, String username, String resource) throws Exception {
		Properties settings = new Properties();
		InputStream in = new FileInputStream("src/main/res/raw/androidpn");
		settings.load(in);
		in.close();
		String host = settings.getProperty("xmppHost");
		XMPPConnection connection = new XMPPConnection(
				new ConnectionConfiguration(host, Integer.parseInt(settings.getProperty("xmppPort"))));
		connection.connect();
		try {
			connection.login(ADMIN, ADMIN_PASSWORD, "sender");
			packet.setTo((username == null ? "" : username + "@") + host + resource);
			connection.sendPacket(packet);
		} finally {
			// the server reads the push before the end of the stream
			connection.disconnect();
		}
	}

	public static void main(String[] args) throws Exception {
		push(json(args[0], args[1], args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : ""));
	}
}

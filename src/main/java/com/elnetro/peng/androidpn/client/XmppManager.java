/*
 * Runs the push connection on background threads. connect starts a loop that calls login until it
 * succeeds or stopped is set, and connectionListener starts that loop again after an error close.
 * The first login registers an account and saves its credentials to shared preferences for reuse,
 * and the host and port come from res/raw/androidpn.
 */
package com.elnetro.peng.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnetro.peng.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Holds the XMPP connection to the push server of res/raw/androidpn: registers an account once
 * (kept in the shared preferences), logs in and hands pushes to NotificationPacketListener.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	public static final String SHARED_PREFERENCE_NAME = "androidpn";

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String XMPP_RESOURCE_NAME = "AndroidpnClient";

	/** 断线或连接失败后重连的间隔 (ms) */
	private static final long RECONNECT_DELAY = 5000;

	private Context context;

	private SharedPreferences sharedPrefs;

	private String xmppHost;

	private int xmppPort;

	private volatile XMPPConnection connection;

	/**
	 * Set by disconnect and cleared by connect; the retry loop and login read it from other
	 * threads.
	 */
	private volatile boolean stopped;

	/** 连接异常断开时重连 */
	private AbstractConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			Log.d(LOGTAG, "connectionClosedOnError()...", e);
			// Starts a new retry loop whose first attempt waits RECONNECT_DELAY, which is 5000 ms.
			connect(RECONNECT_DELAY);
		}
	};

	public XmppManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			props.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(LOGTAG, "Could not read res/raw/androidpn", e);
		}
		xmppHost = props.getProperty("xmppHost");
		// The resource must define xmppPort as an integer; a missing or non-numeric value makes
		// parseInt throw from the constructor.
		xmppPort = Integer.parseInt(props.getProperty("xmppPort"));
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME,
				NotificationIQ.NAMESPACE, new NotificationIQProvider());
	}

	public Context getContext() {
		return context;
	}

	/** 在后台连接、注册并登录 */
	public void connect() {
		stopped = false;
		connect(0);
	}

	public void disconnect() {
		stopped = true;
		final XMPPConnection conn = connection;
		if (conn != null) {
			// Closes the connection on its own thread, which keeps the blocking network close off
			// the caller; when called from onDestroy, the caller is the main thread.
			new Thread() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}.start();
		}
	}

	/** Tries after the delay, then again every RECONNECT_DELAY until logged in or stopped. */
	private void connect(final long delay) {
		new Thread() {
			@Override
			public void run() {
				long wait = delay;
				do {
					try {
						// The sleep comes first, so connect(0) tries at once and each failure
						// waits 5000 ms before the next try. stopped is checked before login, so a
						// stop during the sleep ends the loop without another attempt, and an
						// interrupt also ends it.
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						return;
					}
					wait = RECONNECT_DELAY;
				} while (!stopped && !login());
			}
		}.start();
	}

	private boolean login() {
		ConnectionConfiguration config = new ConnectionConfiguration(xmppHost, xmppPort);
		// 重连由 connectionListener 负责
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			// Credentials saved by an earlier registration are reused, and a new account is
			// created only when one of them is missing.
			String username = sharedPrefs.getString(XMPP_USERNAME, null);
			String password = sharedPrefs.getString(XMPP_PASSWORD, null);
			if (username == null || password == null) {
				// 首次启动：在服务器上注册账号并保存
				username = UUID.randomUUID().toString().replace("-", "");
				password = UUID.randomUUID().toString().replace("-", "");
				conn.getAccountManager().createAccount(username, password);
				sharedPrefs.edit().putString(XMPP_USERNAME, username)
						.putString(XMPP_PASSWORD, password).commit();
				Log.d(LOGTAG, "registered " + username);
			}
			// The listener is attached before login, so it is already in place for packets that
			// arrive once the session starts.
			conn.addPacketListener(new NotificationPacketListener(this), new OrFilter(
					new PacketTypeFilter(NotificationIQ.class), new PacketTypeFilter(Message.class)));
			conn.login(username, password, XMPP_RESOURCE_NAME);
			conn.addConnectionListener(connectionListener);
			connection = conn;
			Log.d(LOGTAG, "logged in as " + conn.getUser());
			// If disconnect ran while this login was in progress, it could not reach this new
			// connection, so the connection is closed here.
			if (stopped) {
				conn.disconnect();
			}
			return true;
		} catch (XMPPException e) {
			Log.e(LOGTAG, "Could not log in to " + xmppHost + ":" + xmppPort, e);
			// After the close, returning false makes the retry loop try again with a fresh
			// connection.
			conn.disconnect();
			return false;
		}
	}
}

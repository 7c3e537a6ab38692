/*
 * Turns incoming XMPP packets into an in-app broadcast with the SHOW_NOTIFICATION action, which
 * NotificationReceiver handles. A NotificationIQ sends both a title and a message extra, but only
 * when its child XML contains the notification namespace. A plain Message sends only its body as
 * the message extra. The XmppManager supplies the Context used for sending, and setPackage limits
 * delivery to this app's own package.
 */
package com.elnetro.peng.androidpn.client;

import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class NotificationPacketListener implements PacketListener {

    private static final String LOGTAG = "NotificationPacketListener";

    private final XmppManager xmppManager;

    public NotificationPacketListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets of any other type are ignored.
        if (packet instanceof NotificationIQ) {
            NotificationIQ notification = (NotificationIQ) packet;
            // The check is a substring test on the serialized child element, so any child XML that
            // contains the namespace string passes.
            if (notification.getChildElementXML().contains(
                    NotificationIQ.NAMESPACE)) {
                String notificationTitle = notification.getTitle();
                String notificationMessages = notification.getMessages();

                // Create intent showing details for the notification
                Intent intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
                intent.putExtra("NOTIFICATION_TITLE",
                        notificationTitle);
                intent.putExtra("NOTIFICATION_MESSAGE",
                        notificationMessages);
                // Without this, any app registered for the action string could receive the push
                // contents.
                intent.setPackage(xmppManager.getContext().getPackageName());
                xmppManager.getContext().sendBroadcast(intent);
            }
        } else if (packet instanceof Message) {
            Message notification = (Message) packet;
            // NotificationReceiver reads only this extra and parses it as JSON with a pushtype
            // field, so a body that is not such JSON produces no notification.
            String notificationMessages = notification.getBody();

            // Create intent showing details for the notification
            Intent intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
            intent.putExtra("NOTIFICATION_MESSAGE",
                    notificationMessages);
            intent.setPackage(xmppManager.getContext().getPackageName());
            xmppManager.getContext().sendBroadcast(intent);
        }

    }

}

package com.elnetro.peng.androidpn.client;

public class LogUtil {

    /**
     * make a log tag
     *
     * @param cls Class<?>
     * @return String
     */
    public static String makeLogTag(Class<?> cls) {
        // Tags look like "peng_push_" plus the simple class name, e.g. "peng_push_XmppManager" for
        // XmppManager.
        return "peng_push_" + cls.getSimpleName();
    }

}

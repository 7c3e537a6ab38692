/*
 * Forwards receive events to an optional XunYinReceiveDataHandler. Each notify method does nothing
 * while no handler is set, and notifyDataWithConfirm then returns 0.
 */
package com.cyririx.acoustic;

import com.cyririx.xunyinnfc.XunYinReceiveDataHandler;

import java.math.BigInteger;

public final class ReceiveCallbacks {

    private XunYinReceiveDataHandler handler;

    public final void notifyTimeout() {
        if (this.handler != null) {
            this.handler.onReceiveTimeout();
        }
    }

    public final void setHandler(XunYinReceiveDataHandler handler) {
        this.handler = handler;
    }

    public final void notifyData(String hexString) {
        if (this.handler != null) {
            // Parses the text as base 16 and keeps the low 64 bits, so "ff" becomes 255 and longer
            // values wrap. Bad hex throws NumberFormatException, but only when a handler is set,
            // because parsing happens inside the check.
            BigInteger value = new BigInteger(hexString, 16);
            long longValue = value.longValue();
            this.handler.onDataReceived(longValue);
        }
    }

    public final int notifyDataWithConfirm(String hexString) {
        if (this.handler != null) {
            BigInteger value = new BigInteger(hexString, 16);
            long longValue = value.longValue();
            return this.handler.onDataReceivedWithConfirm(longValue);
        }
        return 0;
    }

    public final void notifyProgress(String message) {
        if (this.handler != null) {
            this.handler.onProgressInfo(message);
        }
    }
}

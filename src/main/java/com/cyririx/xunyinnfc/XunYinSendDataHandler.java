package com.cyririx.xunyinnfc;

/**
 * Pass this interface to startSendData to be notified when the sent data is confirmed
 */
public interface XunYinSendDataHandler {
    /**
     * Called once the confirmation tone is detected after sending.
     */
    public void onDataSentConfirm(int confirmTime);
}

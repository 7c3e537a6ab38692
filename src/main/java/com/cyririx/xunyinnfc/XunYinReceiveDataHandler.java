package com.cyririx.xunyinnfc;

/**
 * Implement this handler and register it in XunYinNFC.startReceiveData to
 * capture received data
 */
public interface XunYinReceiveDataHandler {
    /**
     * Invoked when data is received; the returned value is used as the confirmation result.
     */
    int onDataReceivedWithConfirm(long data);

	/**
	 * Receives the decoded value with no confirmation result returned.
	 */
	void onDataReceived(long data);
	
	/**
	 * This method will be invoked when receiving is timeout.
	 */
	void onReceiveTimeout();

	/**
	 * This may be a more informative information
	 */
	void onProgressInfo(String info);

}

/*
 * Adapts the XunYinNFC receive callbacks into messages on a given Handler, so the work runs on
 * that Handler's thread instead of the thread the library calls back on. Codes 11 to 13 do not
 * clash with the 111 to 114 codes that XunYin's handler also uses.
 */
package com.elnetro.peng.xunyin;

import android.os.Handler;
import android.os.Message;

import com.cyririx.xunyinnfc.XunYinReceiveDataHandler;

public class XunYinReceiveDataHandler_Msg implements XunYinReceiveDataHandler {

	public final static int MESSAGE_DATARECEIVED = 11;
	public final static int MESSAGE_TIMEOUT = 12;
	public final static int MESSAGE_PROGRESSINFO = 13;
	
	private Handler mHandler;
	public XunYinReceiveDataHandler_Msg(Handler handler){
		mHandler = handler;
	}

	@Override
	public void onDataReceived(long data) {
		Message msg = mHandler.obtainMessage(MESSAGE_DATARECEIVED);
		// XunYin's handler casts obj back to Long, so the value must stay boxed as Long.
		msg.obj = new Long(data);
		msg.sendToTarget();
	}

	@Override
	public int onDataReceivedWithConfirm(long data) {
		Message msg = mHandler.obtainMessage(MESSAGE_DATARECEIVED);
		msg.obj = new Long(data);
		msg.sendToTarget();
		// Posts the same message as onDataReceived, and returns 2 to the library.
		return 2;
	}

	@Override
	public void onReceiveTimeout() {
		Message msg = mHandler.obtainMessage(MESSAGE_TIMEOUT);
		msg.sendToTarget();
	}

	@Override
	public void onProgressInfo(String strInfo) {
		Message msg = mHandler.obtainMessage(MESSAGE_PROGRESSINFO);
		// XunYin's handler takes no action on this message, so the text goes unused there.
		msg.obj = strInfo;
		msg.sendToTarget();
	}
	
}

/*
 * Runs forever as the decode loop for one SignalDecoder, waking every 20 ms. Unless the state is
 * 2, it records into session.samples and decodes; if that gives null, it tries once more with
 * useAltTables set. While the state is 0, a timeout or a successful decode stops recording and
 * sets state 2. On success the data is reported, with a confirmation tone played back when
 * confirmReply is set.
 */
package com.cyririx.acoustic;

import java.util.Date;

public final class DecodeThread extends Thread {

	private SignalDecoder session;

	public DecodeThread(SignalDecoder decoder) {
		session = decoder;
	}

	@Override
	public final void run() {
		String data = null;

		boolean decodeSuccess = true;

		while (true) {
			decodeSuccess = false;
			// 状态2：空闲
			if (session.getState() != 2)
				try {
					/* 采样数据解码 */
					if (AudioPlayer.getInstance().recordSamples(session.samples)) {
						session.useAltTables = false;
						/* 解码 */
						data = session.decodeMessage();
						if (data == null) {
							session.useAltTables = true;
							data = session.decodeMessage();
						}
						decodeSuccess = (data != null);
					}

				} catch (Exception ex) {
				}

			// 判断流程是否超时（中止）；状态0：检测中
			if (session.getState() == 0) {

				if (new Date().getTime() - session.getStartTime() > session
						.getTimeout()) {
					AudioPlayer.getInstance().stopRecording();
					session.setState(2);

					session.dispatcher.notifyTimeout();
				}

				else if (decodeSuccess) {
					AudioPlayer.getInstance().stopRecording();
					session.setState(2);

					if (session.confirmReply) {
						int r = session.dispatcher.notifyDataWithConfirm(data);
						// r picks a mask (0 if r is out of range), which is XORed with
						// receivedChecksum; e.g. r = 1 and checksum 0x1234 give 0xB89E, which is
						// "23202132" in base 4. Sixteen bits never need more than 8 base-4 digits,
						// so the code always has exactly 8 symbols.
						int[] masks = { 0, 0xAAAA, 0xF0F0, 0xFFFF };

						// 以4进制表示的确认码，取后8位
						String confirm = "00000000"
								+ Integer
										.toString(
												0xFFFF & ((((r < masks.length) && (r >= 0)) ? masks[r]
														: 0) ^ session.receivedChecksum), 4);
						confirm = confirm.substring(confirm.length() - 8);
						ConfirmToneGenerator.getInstance().playConfirmation(
								confirm);
					} else
						session.dispatcher.notifyData(data);
				}
			}

			try {
				sleep(20);

			} catch (Exception ex) {
			}
		}
	}
}

/*
 * Polls a synchronized recording flag every 50 ms. While the flag is set, it opens an AudioRecord
 * at 44100 Hz with the recorder's source and channel settings and drops the first 5880 samples. It
 * then passes each positive read to recorder.writeSamples until the flag clears or a read returns
 * 0 or less. Afterwards the AudioRecord is stopped and released, and if the flag is still set 100
 * ms later a new capture starts.
 */
package com.cyririx.acoustic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

public final class PlayThread extends Thread {

	private AudioPlayer recorder;

	private static int bufferSize = 8192;
	private short[] buffer = new short[bufferSize];

	public PlayThread(AudioPlayer recorder) {
		this.recorder = recorder;
	}

	private synchronized boolean isRecording() {
		return recording;
	}

	private boolean recording;

	public final synchronized void setRecording(boolean recording) {
		this.recording = recording;
	}

	@Override
	public final void run() {

		// Raised priority helps keep reads running during audio capture.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		AudioRecord record = null;

		while (true) {
			try {
				sleep(50);
			} catch (Exception ex) {
			}

			if (isRecording()) {

				int encoding;

				encoding = AudioFormat.ENCODING_PCM_16BIT;
				int size = AudioRecord.getMinBufferSize(44100,
						recorder.channelConfig, encoding);
				// A negative size is an error code from getMinBufferSize. 8-bit is tried next; if
				// that also fails, 16-bit is kept and the 4096 floor below gives the size.
				if (size < 0) {
					/* 16位不可用时改用8位采样 */
					encoding = AudioFormat.ENCODING_PCM_8BIT;
					size = AudioRecord.getMinBufferSize(44100,
							recorder.channelConfig, encoding);
				}

				if (size < 0)
					encoding = AudioFormat.ENCODING_PCM_16BIT;

				int shift = (encoding == AudioFormat.ENCODING_PCM_8BIT) ? 0 : 1;
				// For 16-bit the byte size must be even, so an odd value is raised by one.
				if ((size % (1 << shift)) != 0)
					size++;
				if (size < 4096)
					size = 4096;

				Log.d("XunYinNFC", ".AudioRecord encoding:" + encoding
						+ " minsize:" + size);

				record = null;
				try {
					/* AudioRecord 配置中，注意第一个参数,控制麦克风或外插录音设备 */
					record = new AudioRecord(recorder.audioSource,
							44100, recorder.channelConfig, encoding, size);
					record.startRecording();
					// 5880 samples at 44100 Hz is about 133 ms.
					int srcLen = 5880;// 丢弃开头的5880个采样点
					int n;
					while (isRecording() && srcLen > 0) {
						n = record.read(buffer, 0, bufferSize);
						if (n >= 0)
							srcLen -= n;
						else
							break;
					}

					while (isRecording()) {

						n = record.read(buffer, 0, bufferSize);

						if (n > 0)
							this.recorder.writeSamples(buffer, n);
						else
							break;
					}
				} catch (Exception ex) {
					Log.d("XunYinNFC", ex.toString());
				}

				try {
					if (record != null)
						record.stop();
				} catch (Exception ex) {
				}
				try {
					if (record != null)
						record.release();
				} catch (Exception ex) {
				}
				record = null;
				try {
					sleep(100);
				} catch (Exception ex) {
				}
			}
		}
	}

}

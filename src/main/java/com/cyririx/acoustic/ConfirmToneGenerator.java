/*
 * Plays a confirmation code as sound. Each symbol 0 to 3 becomes a fixed 16-bit PCM tone burst,
 * built once in the constructor. playConfirmation puts "30" in front of the code, lays the bursts
 * end to end 40 times in one preallocated buffer and plays it through a static-mode AudioTrack.
 * Any earlier track is stopped and released first, so only one is held at a time.
 */
package com.cyririx.acoustic;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public final class ConfirmToneGenerator extends AudioConfig {

	private static ConfirmToneGenerator instance = null;
	private AudioTrack track = null;

	private byte[] pcmBuffer;

	// 每个符号（0-3）对应的16位PCM样点
	private byte[][] symbolSamples = null;
	private short sample;

	public static ConfirmToneGenerator getInstance() {
		if (instance == null)
			instance = new ConfirmToneGenerator();

		return instance;
	}

	protected ConfirmToneGenerator() {
		track = null;
		// 470400 bytes fits 10 symbols per pass, that is an 8-character code after the two-symbol
		// prefix.
		pcmBuffer = new byte[470400]; /* 40遍 × 11760字节 */
		symbolSamples = null;
		buildSymbols();
	}

	private byte[] symbolToSamples(char ch) {
		int index = "0123".indexOf(ch);

		return (index >= 0) ? symbolSamples[index] : null;
	}

	private void buildSymbols() {
		symbolSamples = new byte[4][1176];
		/* 计算一个符号（载波）对应的样点值，每符号588个采样点 */
		for (int j = 0; j < 4; j++) {
			float phaseStep = (float) (2.0 * Math.PI * carrierFrequencies[j] / 44100.0);
			for (int i = 0; i < 588; i++) {
				// The envelope 222.90475·i − 0.37908974·i² is 0 at i = 0, peaks near 32767 at i =
				// 294 and falls back toward 0 by i = 587, so each burst fades in and out within
				// the 16-bit range.
				short s = (short) ((222.90475F * i - 0.37908974F * i * i) * Math
						.sin(i * phaseStep));// 包络
				// Samples are stored low byte first.
				symbolSamples[j][i << 1] = (byte) s;
				symbolSamples[j][(i << 1) + 1] = (byte) (s >> 8);
			}
		}
	}

	public final boolean playConfirmation(String confirmCode) {
		int index = 0;
		byte[] waveSamples = null;
		boolean result;

		stopPlayback();
		String code = "30" + confirmCode;
		Log.d("XunYinNFC", "ConfirmWaveGenerator:" + confirmCode);

		/* 填充PCM buffer */

		try {
			int symbolCount = code.length();
			// 重复40遍，每遍占11760字节
			for (int k = 0; k < 40; k++) {

				for (int i = 0; i < symbolCount; i++) {
					index = "0123".indexOf(code.charAt(i));

					waveSamples = (index >= 0) ? symbolSamples[index] : null;
					// A character outside "0123" returns false before any track is created.
					if (waveSamples == null)
						return false;
					System.arraycopy(waveSamples, 0, pcmBuffer, k * 11760 + i
							* 1176, 1176);
				}
			}
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, pcmBuffer.length,
					AudioTrack.MODE_STATIC);
			track.write(pcmBuffer, 0, pcmBuffer.length);
			track.play();

			result = true;
		} catch (Exception ex) {
			result = false;
			Log.d("XunYinNFC", ex.toString());
		}

		return result;
	}

	public final void stopPlayback() {
		if (track != null) {
			try {
				track.stop();
				track.release();
			} catch (Exception e) {
			}
			track = null;
		}
	}
}

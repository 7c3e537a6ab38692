/*
 * Builds a 3-second, full-scale 18000 Hz sine as 16-bit mono PCM (132300 samples, 264600 bytes,
 * low byte first) and plays it once through a static-mode AudioTrack. Starting first stops and
 * releases any existing track, so only one is held. Stopping releases the track and drops the
 * buffer.
 */
package com.cyririx.acoustic;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public final class PilotTonePlayer {

	private static int sampleRate = 44100; /* 协议采样率 */

	// 导频常数
	private static float toneFrequency = 18000;
	// 采样点数（3秒）
	private static int toneSampleCount = 3 * sampleRate;
	private AudioTrack track = null;

	private byte[] pcmBuffer = null;

	private boolean startPilotTone() {

		boolean result;

		if (track != null) {
			try {
				track.stop();
				track.release();
			} catch (Exception ex) {
			}
			track = null;
		}
		pcmBuffer = null;

		/* 填充PCM buffer */

		// short data length 16 bits
		pcmBuffer = new byte[toneSampleCount << 1];

		/* 3秒， 18000Hz */

		// 每个采样点的相位增量：2π × 18000 / 44100
		float phaseStep = 2.5645654F;
		for (int i = 0; i < toneSampleCount; i++) {
			// 32767 is the largest positive 16-bit value, so the product always fits the short
			// cast.
			short d = (short) (32767 * Math.sin(phaseStep * i));
			pcmBuffer[i << 1] = (byte) d;
			pcmBuffer[(i << 1) + 1] = (byte) (d >> 8);
		}

		try {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, pcmBuffer.length,
					AudioTrack.MODE_STATIC);
			track.write(pcmBuffer, 0, pcmBuffer.length);
			track.play();
			result = true;
		} catch (Exception ex) {
			result = false;
			// A failure while creating, filling or starting the track is logged and returned as
			// false, not thrown.
			Log.d(LOG_TAG, ex.toString());
		}

		return result;
	}

	private static final String LOG_TAG = "XunYinNFC";

	private void stopTrack() {
		if (track != null) {
			try {
				track.stop();
				track.release();
			} catch (Exception ex) {
			}
			track = null;
		}
		pcmBuffer = null;
	}
}

/*
 * Robolectric tests of the acoustic link. play captures the PCM that SignalSender writes to
 * AudioTrack. receive feeds those samples into AudioRecord for a new SignalDecoder and turns its
 * callbacks into queue entries, on which each test waits up to 20 seconds. A decoded value arrives
 * as its decimal text and a timeout as "timeout". JUnit makes a new instance per test, so the
 * progress queue starts empty in each.
 */
package com.cyririx.acoustic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyririx.xunyinnfc.XunYinReceiveDataHandler;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Job 22: a value that SignalSender plays is captured by AudioRecord and decoded back. The expiry
 * in SignalDecoder.getInstance() stays, so the decoder is made with its public constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTransferTest {

	private final LinkedBlockingQueue<String> progress = new LinkedBlockingQueue<>();

	private short[] play(long value, short key) {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// The listener is registered statically on the shadow, so it is removed after playback to
		// stop later writes landing in this buffer.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> played.write(audio, 0, audio.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		assertTrue(SignalSender.getInstance().playFrame(value, key));
		SignalSender.getInstance().stop();
		ShadowAudioTrack.removeAudioDataListener(listener);
		byte[] pcm = played.toByteArray();
		// The bytes are 16-bit little-endian: the low byte is masked and the high byte keeps its
		// sign, so bytes 0x10, 0xFF give -240.
		short[] samples = new short[pcm.length / 2];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		return samples;
	}

	/** Feeds the played samples to AudioRecord in a loop, as a microphone next to the speaker would. */
	private LinkedBlockingQueue<String> receive(short[] samples, short key) {
		// A one-element array lets the anonymous source advance the read position; the position
		// wraps to 0 at the end of the samples.
		int[] pos = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, pos[0] = (pos[0] + 1) % samples.length)
					buffer[offset + i] = samples[pos[0]];
				return size;
			}
		});
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
		// Results go into a blocking queue so the test can wait on them with a timeout.
		new SignalDecoder().startReceiving(3, new XunYinReceiveDataHandler() {
			public int onDataReceivedWithConfirm(long data) {
				return 0;
			}

			public void onDataReceived(long data) {
				results.add(Long.toString(data));
			}

			public void onReceiveTimeout() {
				results.add("timeout");
			}

			public void onProgressInfo(String info) {
				progress.add(info);
			}
		}, key, false);
		return results;
	}

	@Test
	public void sentValueDecodesBack() throws Exception {
		long phone = 13812345678L;
		// poll returns null if nothing arrives within 20 seconds, which fails the equality check.
		assertEquals(Long.toString(phone), receive(play(phone, (short) 0x5a5a), (short) 0x5a5a).poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void frameWithWrongCrcIsNotTaken() throws Exception {
		// Played with one key and listened for with another, the frame is not accepted and the
		// decoder reports a timeout instead.
		assertEquals("timeout", receive(play(13812345678L, (short) 0x1234), (short) 0x4321).poll(20, TimeUnit.SECONDS));
	}

	/** A steady 17000 Hz tone (tone 0) of amplitude 8000 measures half its amplitude in every window. */
	@Test
	public void pureToneMeasuresHalfItsAmplitude() throws Exception {
		// One second of samples at 44100 Hz, which the source repeats endlessly.
		short[] tone = new short[44100];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 17000 * i / 44100));
		receive(tone, (short) 0);
		String info;
		// Skips "." entries; the first word of the next entry is taken as the measured value,
		// allowed to be off by 200.
		while (".".equals(info = progress.poll(20, TimeUnit.SECONDS)))
			;
		assertEquals(4000, Integer.parseInt(info.split(" ")[0]), 200);
	}
}

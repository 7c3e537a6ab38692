/*
 * Encodes a 64-bit value as a 30-digit octal frame and plays it as eight-tone audio through a
 * looping static AudioTrack. The constructor precomputes 588-sample 16-bit tone shapes for each
 * digit, a half-amplitude quiet set and silence. playFrame builds a frame with encodeFrame, copies
 * one shape per digit into a six-repeat PCM buffer and starts playback. The salt given to
 * playFrame becomes the key XORed into the CRC, so a receiver must use the same salt. send also
 * starts ToneDetector when given a handler, and stop tears both down.
 */
package com.cyririx.acoustic;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.cyririx.codec.ByteCodec;
import com.cyririx.codec.Crc16;
import com.cyririx.xunyinnfc.XunYinSendDataHandler;

import java.math.BigInteger;

public final class SignalSender extends ToneConstants {
  private static SignalSender instance;

  /**
   * Six repeats of 30 symbols at 1176 bytes each: 6 * 35280 = 211680 bytes, 105840 samples or 2.4
   * s at 44100 Hz.
   */
  private byte[] pcmBuffer = new byte[211680];
  private AudioTrack audioTrack = null;
  private byte[][] toneSamples = null;
  private byte[][] quietToneSamples = null;
  private byte[] silence = null;
  /**
   * Salted CRC from the last encodeFrame call.
   */
  protected int checksum;

  private short key = 0;
  private boolean quiet = false;

  protected SignalSender() {

    toneSamples = new byte[8][1176];
    for (int tone = 0; tone < 8; tone++) {
      float freq = carrierFrequencies[tone];
      float phaseStep = (float) (freq * 2 * Math.PI / 44100.0);
      int x = 0;
      while (x < 588) {
        float angle = x * phaseStep;
        // Parabolic envelope that fades each tone in and out
        float envelope = 222.90475f * x - 0.37908974f * x * x;
        // The envelope is 0 at x = 0, peaks near 32767 at x = 294 and returns to about 0 at x =
        // 588, so full-amplitude tones stay within short range.
        short val = (short) (envelope * Math.sin(angle));
        // Little-endian 16-bit PCM: low byte first.
        toneSamples[tone][x * 2] = (byte) (val & 255);
        toneSamples[tone][x * 2 + 1] = (byte) (val >> 8 & 255);
        x++;
      }
    }
    quietToneSamples = new byte[8][1176];
    for (int tone = 0; tone < 8; tone++) {
      float freq = pilotFrequencies[tone];
      float phaseStep = (float) (freq * 2 * Math.PI / 44100.0);
      int x = 0;
      while (x < 588) {
        float angle = x * phaseStep;
        float envelope = 222.90475f * x - 0.37908974f * x * x;
        // Same envelope halved, peaking near 16383, built from pilotFrequencies instead of
        // carrierFrequencies.
        short val = (short) (envelope * 0.5f * Math.sin(angle));
        quietToneSamples[tone][x * 2] = (byte) (val & 255);
        quietToneSamples[tone][x * 2 + 1] = (byte) (val >> 8 & 255);
        x++;
      }
    }

    silence = new byte[1176];
    for (int i = 0; i < 588; i++) {
      silence[i * 2] = 0;
      silence[i * 2 + 1] = 0;
    }
  }

  private int computeChecksum(long value) {
    return (Crc16.crc16(ByteCodec.longToBytes(value), 0, 8) ^ key) & 65535;
  }

  public static SignalSender getInstance() {
    if (instance == null)
      instance = new SignalSender();
    return instance;
  }

  private static void setVolume(Activity activity, float rate) {
    AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
    setVolume(audio, rate);
  }

  /**
   * Unmutes the microphone and music stream and sets music volume to rate times the maximum,
   * truncated: rate 0.5 with maximum 15 gives 7.
   */
  public static void setVolume(AudioManager audio, float rate) {
    audio.setMicrophoneMute(false);
    audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (rate * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
  }

  private void setKey(short mark) {
    key = mark;
  }

  /**
   * Digits 0-7 pick a tone shape from the quiet or normal set according to the quiet flag; any
   * other character yields null, which makes playFrame return false.
   */
  private byte[] getToneForSymbol(char symbol) {
    int toneIndex = "01234567".indexOf(symbol);
    if (toneIndex >= 0) {
      if (quiet) {
        return quietToneSamples[toneIndex];
      } else {
        return toneSamples[toneIndex];
      }
    }
    return null;
  }

  /**
   * Layout: 21 octal digits of value >>> 1, then 6 octal digits holding the 16-bit salted CRC with
   * the value's low bit at bit 17, then marker 147, 30 digits in all. Example: value 5 gives
   * twenty zeros and 2, then the CRC field plus 131072, then 147. Zero-padding and taking the tail
   * fixes each width; 196607, the largest field value, is 577777 in octal.
   */
  private String encodeFrame(long value) {
    int lowBit = (int) (value & 1L);
    checksum = (Crc16.crc16(ByteCodec.longToBytes(value), 0, 8) ^ key) & 65535;
    String checksumDigits = Integer.toString(checksum | (lowBit << 17), 8);
    checksumDigits = "000000" + checksumDigits;
    checksumDigits = checksumDigits.substring(checksumDigits.length() - 6);
    checksumDigits += "147";
    byte[] bv = ByteCodec.longToBytes(value >>> 1);
    String frame = new BigInteger(1, bv).toString(8);
    frame = "000000000000000000000" + frame;
    frame = frame.substring(frame.length() - 21);
    frame += checksumDigits.substring(checksumDigits.length() - 6 - 3);
    return frame;
  }

  /**
   * Rebuilds the same normal tone table the constructor creates.
   */
  private void initToneTable() {
    toneSamples = new byte[8][1176];
    for (int tone = 0; tone < 8; tone++) {
      float freq = carrierFrequencies[tone];
      float phaseStep = (float) (freq * 2 * Math.PI / 44100.0);
      int x = 0;
      while (x < 588) {
        float angle = x * phaseStep;
        float envelope = 222.90475f * x - 0.37908974f * x * x;
        short val = (short) (envelope * Math.sin(angle));
        toneSamples[tone][x * 2] = (byte) (val & 255);
        toneSamples[tone][x * 2 + 1] = (byte) (val >> 8 & 255);
        x++;
      }
    }
  }

  /**
   * Rebuilds the same half-amplitude table the constructor creates.
   */
  private void initQuietToneTable() {
    quietToneSamples = new byte[8][1176];
    for (int tone = 0; tone < 8; tone++) {
      float freq = pilotFrequencies[tone];
      float phaseStep = (float) (freq * 2 * Math.PI / 44100.0);
      int x = 0;
      while (x < 588) {
        float angle = x * phaseStep;
        float envelope = 222.90475f * x - 0.37908974f * x * x;
        short val = (short) (envelope * 0.5f * Math.sin(angle));
        quietToneSamples[tone][x * 2] = (byte) (val & 255);
        quietToneSamples[tone][x * 2 + 1] = (byte) (val >> 8 & 255);
        x++;
      }
    }
  }

  private void initSilence() {
    silence = new byte[1176];
    for (int i = 0; i < 588; i++) {
      silence[i * 2] = 0;
      silence[i * 2 + 1] = 0;
    }
  }

  public final void setQuiet(boolean flag) {
    quiet = flag;
  }

  /**
   * stop runs first, so a previous track is released and any running ToneDetector stopped before
   * the shared buffer is overwritten.
   */
  public final boolean playFrame(long data, short salt) {
    stop();
    key = salt;

    String frame;

    byte[] buffer;
    frame = encodeFrame(data);
    int length = frame.length();

    try {
      for (int m = 0; m < 6; m++) {
        for (int j = 0; j < length; j++) {
          // In quiet mode only the first three repeats carry tones; the last three are silence.
          if (quiet && m >= 3)
            buffer = silence;
          else
            buffer = getToneForSymbol(frame.charAt(j));
          if (buffer == null)
            return false;
          // Symbol j of repeat m lands at byte 35280*m + 1176*j.
          System.arraycopy(buffer, 0, pcmBuffer, 35280 * m + j * 1176, 1176);
        }
      }
      audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcmBuffer.length, AudioTrack.MODE_STATIC);
      // The loop end is in frames, so the byte length is halved for 16-bit mono; the loop count is
      // 100.
      audioTrack.setLoopPoints(0, pcmBuffer.length / 2, 100);
      audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
      audioTrack.play();
    } catch (Exception ex) {
      Log.d("XunYinNFC", ex.toString());
      return false;
    }

    return true;
  }

  /**
   * ToneDetector starts only after playback has begun and only when handler is non-null.
   */
  public final boolean send(long data, short salt, XunYinSendDataHandler handler) {
    if (!playFrame(data, salt)) {
      return false;
    } else {
      if (handler != null) {
        ToneDetector.getInstance().start(handler);
      }
      return true;
    }
  }

  /**
   * Acts only when a track exists; exceptions from stopping or releasing are ignored, and
   * ToneDetector is stopped as well.
   */
  public final void stop() {
    if (audioTrack != null) {
      try {
        audioTrack.stop();
        audioTrack.release();
      } catch (Exception e) {
      }
      audioTrack = null;
      ToneDetector.getInstance().stop();
    }
  }

  /**
   * No-op without a track; resume restarts the same looping track.
   */
  public final void pause() {
    if (audioTrack != null)
      try {
        audioTrack.pause();
      } catch (Exception ex) {
      }
  }

  public final void resume() {
    if (audioTrack != null)
      try {
        audioTrack.play();
      } catch (Exception localException) {
      }
  }
}

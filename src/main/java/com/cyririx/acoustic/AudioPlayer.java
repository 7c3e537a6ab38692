/*
 * A singleton that hands a caller's sample array to a background PlayThread and waits for it to
 * fill. recordSamples installs the array as the target buffer, switches the thread to recording
 * and polls every 20 ms. Meanwhile writeSamples, synchronized on the same object, appends incoming
 * samples until the array is full. The buffer is detached when recordSamples returns, so later
 * writes are dropped. Recording stays on until stopRecording is called.
 */
package com.cyririx.acoustic;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public final class AudioPlayer {

  private static int sampleRate = 44100;
  private static AudioPlayer instance;
  /**
   * The camcorder microphone and mono are the defaults that resetFormat restores.
   */
  protected int audioSource = MediaRecorder.AudioSource.CAMCORDER;
  protected int channelConfig = AudioFormat.CHANNEL_IN_MONO;

  private short[] buffer = null;
  private int bufferLength = 0;

  private PlayThread playThread = null;

  protected AudioPlayer() {
    playThread = new PlayThread(this);
    playThread.start();
  }

  public static AudioPlayer getInstance() {
    if (instance == null)
      instance = new AudioPlayer();
    return instance;
  }

  private void configure(int source, int channel) {
    audioSource = source;
    channelConfig = channel;
  }

  /**
   * Points the target at the caller's array and restarts filling from index 0; passing null
   * detaches it so writeSamples does nothing.
   */
  private synchronized void setBuffer(short[] data, int len) {
    buffer = data;
    bufferLength = 0;
  }

  private void resetFormat() {
    audioSource = MediaRecorder.AudioSource.CAMCORDER;
    channelConfig = AudioFormat.CHANNEL_IN_MONO;
  }

  private synchronized boolean isBufferFull() {
    return bufferLength >= buffer.length;
  }

  /**
   * Always copies from the start of data, clamped to the room left; the part of a chunk that does
   * not fit is dropped.
   */
  public final synchronized void writeSamples(short[] data, int dataLength) {
    if (buffer != null) {
      if (buffer.length - bufferLength < dataLength)
        dataLength = buffer.length - bufferLength;
      if (dataLength > 0) {
        System.arraycopy(data, 0, buffer, bufferLength, dataLength);
        bufferLength += dataLength;
      }
    }
  }

  public final boolean recordSamples(short[] data) {
    // Allows twice the array's playback time at 44100 Hz, in ms: 18228 samples give 413 ms,
    // doubled to 826.
    int timeout = (data.length * 1000) / sampleRate;
    timeout <<= 1;

    setBuffer(data, 0);
    playThread.setRecording(true);

    while ((!isBufferFull()) && (timeout > 0)) {
      try {
        Thread.sleep(20);
      } catch (Exception ex) {
      }
      timeout -= 20;
    }
    setBuffer(null, 0);
    // True only when the array filled before the time allowance ran out.
    return timeout > 0;
  }

  public final void stopRecording() {
    playThread.setRecording(false);
  }
}

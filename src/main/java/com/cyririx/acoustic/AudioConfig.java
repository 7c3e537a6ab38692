/*
 * Static acoustic-link settings: sample rate, samples per bit, measurement and frequency counts,
 * peak ratio, stop symbols, code length, amplitude, plus four carrier frequencies for subclasses.
 */
package com.cyririx.acoustic;

public class AudioConfig {
  private static int SAMPLE_RATE = 44100;
  private static int SAMPLES_PER_BIT = 294;
  private static int NUM_MEASUREMENTS = 10;
  private static int MIN_PEAK_RATIO = 10;
  private static String STOP_SYMBOLS = "0123";
  private static int FREQ_COUNT = 4;
  private static int CODE_LENGTH = 40;
  private static float AMPLITUDE = 1.0f;

  protected static final float[] carrierFrequencies = new float[]{16700.0f, 16900.0f, 17100.0f, 17300.0f};
}

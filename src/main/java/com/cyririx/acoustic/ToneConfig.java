/*
 * Holds fixed tone-signalling settings as static fields and, in the static initializer,
 * precomputes per-tone coefficient tables for two bands of eight frequencies. The four coefficient
 * arrays are final and protected, so subclasses and the package can read them; the rest are
 * private and assigned once in the initializer. Order inside the initializer matters, because the
 * tables read highFreqs, lowFreqs and sampleRate, which are assigned earlier in it.
 */
package com.cyririx.acoustic;

public class ToneConfig {

    private static int initialValue;
    private static int startIndex;
    private static int stepIndex;
    private static int sampleRate;
    private static int windowSize;
    private static int frameLength;
    private static int repeatCount;
    private static int tonesPerSymbol;
    private static int timeoutSeconds;

    private static String digitChars;
    private static String oddChars;

    private static int toneCount;
    private static int groupSize;

    private static float[] highFreqs;
    private static float[] lowFreqs;

    protected static final float[] highCos;
    protected static final float[] highSin;
    protected static final float[] lowCos;
    protected static final float[] lowSin;

    static {
        initialValue = 0;
        startIndex = 1;
        stepIndex = 2;
        // At 44100 Hz, a 294-sample window lasts about 6.67 ms, and its frequency bins are 44100 /
        // 294 = 150 Hz apart.
        sampleRate = 44100;
        windowSize = 294;
        frameLength = 21;
        repeatCount = 6;
        tonesPerSymbol = 3;
        timeoutSeconds = 30;
        // digitChars has eight characters, one per tone, which matches toneCount and the eight
        // entries of each frequency array.
        digitChars = "01234567";
        oddChars = "147";
        toneCount = 8;
        groupSize = 3;

        highFreqs = new float[]{17000.0F, 17200.0F, 17400.0F, 17600.0F, 17800.0F, 18000.0F, 18200.0F, 18400.0F};
        // The low band steps by 150 Hz from 1500 Hz, landing exactly on bins 10 to 17 of a
        // 294-sample window. The high band steps by 200 Hz from 17000 Hz, so its tones fall
        // between bins; for example, 17000 / 150 is about 113.3.
        lowFreqs = new float[]{1500.0F, 1650.0F, 1800.0F, 1950.0F, 2100.0F, 2250.0F, 2400.0F, 2550.0F};

        // Each entry is 2·cos(2π·f/sampleRate), the Goertzel recurrence coefficient; for 1500 Hz
        // the angle is about 0.2137 rad, giving about 1.9545. The sin tables use 2·sin of the same
        // angle, about 0.4242 for 1500 Hz, in the final real and imaginary step.
        highCos = new float[]{(float) (2.0D * Math.cos(6.283185307179586D * highFreqs[0] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[1] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[2] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[3] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[4] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[5] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[6] / sampleRate)),
                (float) (2.0D * Math.cos(6.283185307179586D * highFreqs[7] / sampleRate))};

        highSin = new float[]{(float) (2.0D * Math.sin(6.283185307179586D * highFreqs[0] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[1] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[2] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[3] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[4] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[5] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[6] / sampleRate)),
                (float) (2.0D * Math.sin(6.283185307179586D * highFreqs[7] / sampleRate))};

        lowCos = new float[]{(float) (2D * Math.cos(6.283185307179586D * lowFreqs[0] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[1] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[2] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[3] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[4] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[5] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[6] / sampleRate)),
                (float) (2D * Math.cos(6.283185307179586D * lowFreqs[7] / sampleRate))};

        lowSin = new float[]{(float) (2D * Math.sin(6.283185307179586D * lowFreqs[0] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[1] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[2] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[3] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[4] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[5] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[6] / sampleRate)),
                (float) (2D * Math.sin(6.283185307179586D * lowFreqs[7] / sampleRate))};
    }
}

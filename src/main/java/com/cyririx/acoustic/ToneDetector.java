/*
 * Listens for a 10-digit base-4 tone code and checks it against masked forms of SignalSender's
 * checksum. A lazily created singleton owns a 6468-sample buffer and starts a DetectorThread in
 * its constructor. start stores a handler and switches to mode 0; stop switches to mode 2. While
 * the mode is 0, the thread calls confirmCode, which records into the buffer, turns it into a code
 * with detectCode, and on a match reports the mask index through confirmHolder. The mode is read
 * and written through synchronized accessors.
 */
package com.cyririx.acoustic;

import android.util.Log;

import com.cyririx.xunyinnfc.XunYinSendDataHandler;

import java.util.Date;

public final class ToneDetector extends CarrierTables {

    private static ToneDetector instance;
    /**
     * Indexed by phase 0 to 3. margins sums the gap between the strongest and second-strongest
     * tone over the 10 symbols, and peakSums sums the strongest tone. Both are refilled on every
     * scan and swapped along with symbols.
     */
    private float[] margins;
    private float[] peakSums;
    private short[] samples;
    /**
     * symbols[phase][symbol] holds each symbol's tone string, such as "2" or "21". After a scan's
     * sort, row 0 is the phase with the largest margin.
     */
    private String[][] symbols;
    private float threshold;
    /**
     * Milliseconds since the epoch at the last start call; package-private so that DetectorThread
     * can read it.
     */
    long lastTime;

    private DetectorThread thread;
    private SendConfirmHolder confirmHolder;
    private int mode;
    private int bufferSize;

    /**
     * The detector thread starts right away but does nothing yet, because the mode begins at 2.
     */
    public ToneDetector() {
        this.threshold = 8F;
        this.symbols = new String[4][10];
        this.margins = new float[4];
        this.peakSums = new float[4];
        this.bufferSize = 6468;
        this.samples = new short[bufferSize];
        this.thread = null;
        this.confirmHolder = new SendConfirmHolder();
        this.mode = 2;

        this.thread = new DetectorThread(this);
        this.thread.start();
    }

    /**
     * Computes the Goertzel power of one tone over 294 samples starting at offset. The final step
     * halves the table values, so cosTable and sinTable are expected to hold twice the cosine and
     * sine of the tone's angle. Dividing by 294 scales the magnitude per sample. offset + 294 must
     * stay within the array.
     */
    private static float computePower(short[] samples, int offset, int toneIndex) {
        float power;
        float s1 = 0.0F;
        float s0 = 0.0F;

        float cos = cosTable[toneIndex];
        float sin = sinTable[toneIndex];

        for (int i = offset; i < offset + 294; i++) {
            float sn = samples[i] + s0 * cos - s1;
            s1 = s0;
            s0 = sn;
        }

        {
            float real = s0 * (0.5F * cos) - s1;
            float imag = s0 * (0.5F * sin);
            power = (float) (Math.sqrt(imag * imag + real * real) / 294D);
        }
        return power;
    }

    public static ToneDetector getInstance() {
        if (instance == null) {
            instance = new ToneDetector();
        }
        return instance;
    }

    /**
     * Keeps a sorted top three of power, writing their indices and values into the caller's
     * arrays, and spells them with one digit per tone, so power must have at most four entries.
     * The runner-up is added only when the top is below three times it, and the third only when
     * the top is below twice it. For example, {10, 4, 1, 0} gives "01". If every power is zero or
     * below, the result is "0".
     */
    private static String encodePeaks(float[] power, int[] indices, float[] peaks) {
        String t;
        StringBuffer sb = new StringBuffer(3);

        indices[2] = -1;
        indices[1] = -1;
        indices[0] = -1;

        peaks[2] = 0.0F;
        peaks[1] = 0.0F;
        peaks[0] = 0.0F;

        for (int i = 0; i < power.length; i++) {
            if (power[i] > peaks[0]) {
                peaks[2] = peaks[1];
                indices[2] = indices[1];
                peaks[1] = peaks[0];
                indices[1] = indices[0];
                peaks[0] = power[i];
                indices[0] = i;
            } else if (power[i] > peaks[1]) {
                peaks[2] = peaks[1];
                indices[2] = indices[1];
                peaks[1] = power[i];
                indices[1] = i;
            } else if (power[i] > peaks[2]) {
                peaks[2] = power[i];
                indices[2] = i;
            }
        }

        if (indices[0] == -1) {
            t = "0";
        } else {
            sb.append("0123".charAt(indices[0]));
            if (peaks[0] < peaks[1] * 3F) {
                sb.append("0123".charAt(indices[1]));
            }
            if (peaks[0] < peaks[2] * 2F) {
                sb.append("0123".charAt(indices[2]));
            }
            t = sb.toString();
        }

        return t;
    }

    private synchronized void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Runs the same scan as detectCode but returns the sorted symbol table, or null when the best
     * phase fails the acceptance test.
     */
    private String[][] scanSymbols() {
        int i = -1;
        int j = -1;
        int k = -1;
        float f1 = 0.0F;
        float f2 = 0.0F;
        float f3 = 0.0F;
        float[] powers = new float[4];

        for (int i1 = 0; i1 < 4; i1++) {
            // The four phases start 147 samples apart, half a window, and each phase reads 10
            // windows 588 samples apart. Phase 3's last window spans 441 + 9·588 = 5733 up to
            // 6027, which is inside the buffer.
            int offset = i1 * 147;
            margins[i1] = 0.0F;
            peakSums[i1] = 0.0F;

            for (int symbol = 0; symbol < 10; symbol++) {
                for (int toneIdx = 0; toneIdx < 4; toneIdx++) {
                    float s1 = 0.0F;
                    float s0 = 0.0F;

                    float cosVal = ToneDetector.cosTable[toneIdx];
                    float sinVal = ToneDetector.sinTable[toneIdx];

                    for (int sampleIdx = offset; sampleIdx < offset + 294; sampleIdx++) {
                        float sn = samples[sampleIdx] + s0 * cosVal - s1;
                        s1 = s0;
                        s0 = sn;
                    }

                    float real = s0 * (0.5F * cosVal) - s1;
                    float imag = s0 * (0.5F * sinVal);
                    powers[toneIdx] = (float) (Math.sqrt(real * real + imag * imag) / 294D);
                }
                {
                    String result;
                    StringBuffer sb = new StringBuffer(3);

                    i = -1;
                    j = -1;
                    k = -1;

                    f1 = 0.0F;
                    f2 = 0.0F;
                    f3 = 0.0F;

                    for (int tone = 0; tone < powers.length; tone++) {
                        if (powers[tone] > f1) {
                            f3 = f2;
                            k = j;
                            f2 = f1;
                            j = i;
                            f1 = powers[tone];
                            i = tone;
                        } else if (powers[tone] > f2) {
                            f3 = f2;
                            k = j;
                            f2 = powers[tone];
                            j = tone;
                        } else if (powers[tone] > f3) {
                            f3 = powers[tone];
                            k = tone;
                        }
                    }

                    if (i == -1) {
                        result = "0";
                    } else {
                        sb.append("0123".charAt(i));
                        if (f1 < f2 * 3F) {
                            sb.append("0123".charAt(j));
                        }
                        if (f1 < f3 * 2F) {
                            sb.append("0123".charAt(k));
                        }
                        result = sb.toString();
                    }

                    symbols[i1][symbol] = result;

                    // A clear winner scores high: powers {10, 4, ...} add 6 to the margin and 10
                    // to peakSums.
                    margins[i1] += f1 - f2;
                    peakSums[i1] += f1;
                }
                offset += 588;
            }
        }

        for (int i2 = 0; i2 < 4; i2++) {
            for (int j2 = i2 + 1; j2 < 4; j2++) {
                // Selection-style sort, strongest first; symbols, margins and peakSums must be
                // swapped together so they stay aligned by index.
                if (margins[i2] < margins[j2]) {
                    String[] tempSymbols = symbols[i2];
                    symbols[i2] = symbols[j2];
                    symbols[j2] = tempSymbols;

                    float tempMargin = margins[i2];
                    margins[i2] = margins[j2];
                    margins[j2] = tempMargin;

                    float tempSum = peakSums[i2];
                    peakSums[i2] = peakSums[j2];
                    peakSums[j2] = tempSum;
                }
            }
        }

        // The int cast happens before the division, so 157.9 logs as 15.
        Log.d("XunYinNFC", new StringBuilder(String.valueOf((int) peakSums[0] / 10)).append(" ").append((int) margins[0] / 10).append(" ").toString());

        // With threshold 8, the best margin must reach 80, and peakSums may be at most 1.75 times
        // it. So margin 100 passes with peakSums 170 but fails with 180.
        if (margins[0] < threshold * 10f || peakSums[0] > margins[0] * 7f / 4f) {
            return null;
        }
        return symbols;
    }

    /**
     * Takes the first, strongest digit of each of the best phase's 10 symbols, giving a string of
     * digits 0 to 3, or returns null when the scan is rejected.
     */
    private String detectCode() {
        int i = -1;
        int j = -1;
        int k = -1;
        float f1 = 0.0F;
        float f2 = 0.0F;
        float f3 = 0.0F;
        float[] powers = new float[4];
        for (int i1 = 0; i1 < 4; i1++) {
            int offset = i1 * 147;
            margins[i1] = 0.0F;
            peakSums[i1] = 0.0F;
            for (int symbol = 0; symbol < 10; symbol++) {
                for (int tone = 0; tone < 4; ++tone) {
                    float cosVal = cosTable[tone];
                    float sinVal = sinTable[tone];
                    float s0 = 0.0F;
                    float s1 = 0.0F;
                    int i2;
                    for (i2 = offset; i2 < offset + 294;) {
                        float sn = samples[i2++] + cosVal * s0 - s1;
                        s1 = s0;
                        s0 = sn;
                    }

                    float real = s0 * (0.5F * cosVal) - s1;
                    float imag = s0 * (0.5F * sinVal);
                    powers[tone] = (float) (Math.sqrt(real * real + imag * imag) / 294D);
                }

                {
                    StringBuffer stringbuffer = new StringBuffer(3);
                    i = j = k = -1;
                    f1 = f2 = f3 = 0.0F;
                    String result = null;
                    for (int tone = 0; tone < powers.length; tone++) {
                        if (powers[tone] > f1) {
                            f3 = f2;
                            k = j;
                            f2 = f1;
                            j = i;
                            f1 = powers[tone];
                            i = tone;
                            continue;
                        }
                        if (powers[tone] > f2) {
                            f3 = f2;
                            k = j;
                            f2 = powers[tone];
                            j = tone;
                            continue;
                        }
                        if (powers[tone] > f3) {
                            f3 = powers[tone];
                            k = tone;
                        }
                    }

                    if (i == -1) {
                        result = "0";
                    } else {
                        stringbuffer.append("0123".charAt(i));
                        if (f1 < f2 * 3F)
                            stringbuffer.append("0123".charAt(j));

                        if (f1 < f3 * 2F)
                            stringbuffer.append("0123".charAt(k));
                        result = stringbuffer.toString();
                    }

                    symbols[i1][symbol] = result;

                    margins[i1] += f1 - f2;
                    peakSums[i1] += f1;
                }
                offset += 588;
            }
        }

        for (int j2 = 0; j2 < 4; j2++) {
            for (int k2 = j2 + 1; k2 < 4; k2++) {
                if (margins[j2] < margins[k2]) {
                    String[] tempSymbols = symbols[j2];
                    symbols[j2] = symbols[k2];
                    symbols[k2] = tempSymbols;
                    float temp = margins[j2];
                    margins[j2] = margins[k2];
                    margins[k2] = temp;
                    temp = peakSums[j2];
                    peakSums[j2] = peakSums[k2];
                    peakSums[k2] = temp;
                }
            }

        }

        Log.d("XunYinNFC", (new StringBuilder(String.valueOf((int) peakSums[0] / 10))).append(" ").append((int) margins[0] / 10).append(" ").toString());

        String[][] found;
        String code = null;

        if (margins[0] < threshold * 10f || peakSums[0] > margins[0] * 7f / 4f) {
            found = null;
        } else {
            found = symbols;

            if (found == null) {
                code = null;
            } else {
                code = "";
                for (int l2 = 0; l2 < 10; l2++) {
                    code = (new StringBuilder(String.valueOf(code))).append(found[0][l2].charAt(0)).toString();
                }
            }
        }

        return code;
    }

    /**
     * Sets lastTime and the handler before switching to mode 0, so the thread's first confirm sees
     * the new time. Always returns true.
     */
    public final boolean start(XunYinSendDataHandler handler) {
        this.lastTime = (new Date()).getTime();
        this.confirmHolder.setHandler(handler);
        setMode(0);
        return true;
    }

    protected final synchronized int getMode() {
        return mode;
    }

    /**
     * Stops recording through AudioPlayer and sets mode 2, which the thread's check skips.
     */
    public final void stop() {
        AudioPlayer.getInstance().stopRecording();
        setMode(2);
    }

    /**
     * Returns false when recording fails, detection is rejected, or no form of the checksum is
     * within two digits. On a match, it calls SignalSender.stop and passes the mask index to
     * confirmHolder.
     */
    protected final boolean confirmCode() {
        SignalSender signalsender = SignalSender.getInstance();
        String code = null;
        int[] masks = new int[4];
        // Mask 0 leaves the checksum unchanged, and 43690 is 0xAAAA. Each mask fits in 16 bits,
        // which is eight base-4 digits.
        masks[1] = 43690;
        masks[2] = 0xf0f0;
        masks[3] = 65535;
        int bestDiff = 9999;
        int matchIndex = -1;
        AudioPlayer audioplayer = AudioPlayer.getInstance();
        boolean heard = false;

        if (audioplayer.recordSamples(samples) && (code = detectCode()) != null)
            heard = true;

        if (!heard || code == null) {
            return false;
        } else {
            // the code is doubled so every cyclic shift of it can be compared
            String doubled = (new StringBuilder(String.valueOf(code))).append(code).toString();
            for (int i = 0; i < masks.length; ++i) {
                // Writes the masked checksum in base 4, left-padded to eight digits and prefixed
                // with "30". For example, checksum 5 with mask 0 gives "11", padded "00000011",
                // expected "3000000011".
                String padded = ("00000000") + Integer.toString(SignalSender.getInstance().checksum ^ masks[i], 4);
                String expected = (new StringBuilder("30")).append(padded.substring(padded.length() - 8)).toString();
                if (i == 1)
                    Log.d("XunYinNFC", (new StringBuilder("Confirm:")).append(doubled).append("  ").append(expected).toString());
                // Counts mismatched digits for each rotation. A result with at most two mismatches
                // replaces the best only when it is strictly better, so ties keep the first mask
                // and shift found, and a perfect match ends both loops.
                for (int shift = 0; shift < 10; ++shift) {
                    int diff = 0;
                    for (int pos = 0; pos < 10; ++pos) {
                        if (expected.charAt(pos) != doubled.charAt(shift + pos))
                            diff++;
                    }

                    if (diff <= 2 && diff < bestDiff) {
                        matchIndex = i;
                        bestDiff = diff;
                    }
                    if (bestDiff == 0)
                        break;
                }
                if (bestDiff == 0)
                    break;
            }

            Log.d("XunYinNFC", (new StringBuilder("ConfirmToneDetector_DIFF:")).append(bestDiff).append(" RT:").append(matchIndex).toString());
            if (matchIndex != -1) {
                signalsender.stop();
                confirmHolder.notifySent(matchIndex);
            }
            return matchIndex != -1;
        }
    }
}

/*
 * Turns recorded samples into a hex string from the octal frame format SignalSender produces.
 * buildSymbolTable runs a Goertzel bank of eight tones over 30 windows at three staggered offsets,
 * keeps up to three candidate digits per window, ranks the rows by how clearly one tone wins and
 * rejects weak input. decodeMessage then searches candidate digit strings with tryDecode, which
 * finds the 147 marker, rebuilds the 64-bit value and checks its salted CRC-16. startReceiving,
 * finishReceive and reset move a synchronized state between 0, 1 and 2 and set the timeout, start
 * time and result handler.
 */
package com.cyririx.acoustic;

import android.util.Log;

import com.cyririx.codec.ByteCodec;
import com.cyririx.codec.Crc16;
import com.cyririx.xunyinnfc.XunYinReceiveDataHandler;

import java.math.BigInteger;
import java.util.Date;

public final class SignalDecoder extends ToneConfig {
  private static SignalDecoder instance;
  /**
   * Covers all three staggered rows: the last window read ends at 2*196 + 29*588 + 294 = 17738,
   * within 18228.
   */
  private int sampleCount = 18228;

  protected short[] samples = new short[sampleCount];
  /**
   * Three phase rows of 30 windows; each cell is a string of candidate digits, strongest first.
   */
  private String[][] symbolTable = new String[3][30];
  /**
   * Per row, the summed margin between the strongest and second tone over the 30 windows; strength
   * sums the strongest tone alone.
   */
  private float[] confidence = new float[3];
  private float[] strength = new float[3];
  private int timeoutMs;
  private long startTime;
  /**
   * 2 is idle (set by reset), 0 receiving (startReceiving), 1 set by finishReceive.
   */
  private int state = 2;

  public ReceiveCallbacks dispatcher = new ReceiveCallbacks();

  private short key = 0;
  protected boolean useAltTables = false;
  protected boolean confirmReply;
  protected int receivedChecksum;

  /**
   * Minimum average per-window margin the best row needs; multiplied by 5 when the alternate
   * tables are in use.
   */
  private float threshold = 10;
  private DecodeThread decodeThread = null;

  public SignalDecoder() {
    decodeThread = new DecodeThread(this);
    decodeThread.start();
  }

  /**
   * Returns null once the elapsed seconds exceed the limit, so callers must check for null; every
   * call logs the days left.
   */
  public static SignalDecoder getInstance() {
    // The decoder is only available for a fixed period after the base timestamp
    long tc = (new Date()).getTime() / 1000;
    long tl = tc - 1332321793L;
    long tleft = 25920000L - tl;
    Log.i("XunYinNFC", "XunYinNFC left days: " + tleft / 3600 / 24);
    if (tl > 25920000L) {
      return null;
    } else {
      if (instance == null) {
        instance = new SignalDecoder();
      }
      return instance;
    }
  }

  /**
   * The 30 symbols are treated as a loop; doubling the string lets a frame starting anywhere
   * appear contiguously. Each 147 marker at index 28 or later is tried: the 21 digits before the
   * 6-digit field give the value shifted right by one, and bit 17 of that field restores the low
   * bit. Example: value 5 arrives as digit 2 with bit 17 set, so 2<<1|1 = 5. On a CRC mismatch the
   * next marker is tried; null if none fits.
   */
  private String tryDecode(char[] symbols) {
    String stream = new String(symbols);
    String segments = stream + stream;
    int i = segments.indexOf("147");
    while (i != -1) {
      if (i > 27) {
        // Decode data bits
        long firstSegment = new BigInteger(segments.substring(i - 6 - 21, i - 6), 8).longValue();
        // Decode parity and checksum
        int checksum = Integer.parseInt(segments.substring(i - 6, i), 8);

        // Kept even when the CRC fails, so it holds the field of the last marker examined.
        receivedChecksum = checksum;
        long received = (firstSegment << 1) | (checksum >> 17 & 1);
        // Only the low 16 bits carry the CRC; bit 17 is the data bit.
        if (computeChecksum(received) == (checksum & 65535)) {
          // Unsigned hex of the 8 bytes, so leading zero nibbles are dropped.
          return new BigInteger(1, ByteCodec.longToBytes(received)).toString(16).toUpperCase();
        }
      }
      i = segments.indexOf("147", i + 1);
    }
    return null;
  }

  /**
   * Keeps the three largest powers and their tone indices in the caller's arrays; strict
   * comparisons rank the first of equal values higher. The top tone's digit is always emitted, the
   * second is added when it exceeds a third of the top, the third when it exceeds half. Example:
   * powers 9, 4, 2 give top and second (9 < 12) but not third (9 < 4 fails). If every power is
   * zero the result is "0".
   */
  private static String selectSymbols(float[] powers, int[] indices, float[] maxValues) {
    StringBuffer outputBuffer = new StringBuffer(3);
    indices[2] = indices[1] = indices[0] = -1;
    maxValues[2] = maxValues[1] = maxValues[0] = 0;

    for (int idx = 0; idx < powers.length; idx++) {
      if (powers[idx] > maxValues[0]) {
        maxValues[2] = maxValues[1];
        indices[2] = indices[1];
        maxValues[1] = maxValues[0];
        indices[1] = indices[0];
        maxValues[0] = powers[idx];
        indices[0] = idx;
      } else if (powers[idx] > maxValues[1]) {
        maxValues[2] = maxValues[1];
        indices[2] = indices[1];
        maxValues[1] = powers[idx];
        indices[1] = idx;
      } else if (powers[idx] > maxValues[2]) {
        maxValues[2] = powers[idx];
        indices[2] = idx;
      }
    }
    if (indices[0] == -1) {
      return "0";
    }
    outputBuffer.append("01234567".charAt(indices[0]));
    if (maxValues[0] < maxValues[1] * 3)
      outputBuffer.append("01234567".charAt(indices[1]));
    if (maxValues[0] < maxValues[2] * 2)
      outputBuffer.append("01234567".charAt(indices[2]));
    return outputBuffer.toString();
  }

  private synchronized void setStartTime(long time) {
    startTime = time;
  }

  private void setKey(short v) {
    key = v;
  }

  private int computeChecksum(long value) {
    return (Crc16.crc16(ByteCodec.longToBytes(value), 0, 8) ^ key) & 65535;
  }

  private synchronized void setTimeout(int seconds) {
    timeoutMs = seconds * 1000;
  }

  private String[][] buildSymbolTable() {
    int[] idxBuf = new int[3];
    float[] maxVal = new float[3];
    idxBuf[0] = idxBuf[1] = idxBuf[2] = -1;
    maxVal[0] = 0.0f;
    maxVal[1] = 0.0f;
    maxVal[2] = 0.0f;
    float[] magnitudes = new float[8];
    for (int row = 0; row < 3; row++) {
      // Rows start 196 samples apart, a third of the 588-sample step, which matches the 588
      // samples per symbol SignalSender emits; each window reads 294 samples.
      int sampleOffset = row * 196;
      confidence[row] = 0;
      strength[row] = 0;
      for (int pos = 0; pos < 30; pos++) {
        for (int tone = 0; tone < 8; tone++) {
          float cosVal, sinVal;
          // The flag picks the low or high cos/sin coefficient pair for each of the eight tones.
          if (useAltTables) {
            cosVal = lowCos[tone];
            sinVal = lowSin[tone];
          } else {
            cosVal = highCos[tone];
            sinVal = highSin[tone];
          }
          // Goertzel filter over one symbol window
          float f1 = 0.0f, f2 = 0.0f;
          for (int k = sampleOffset; k < sampleOffset + 294; k++) {
            float next = samples[k] + f1 * cosVal - f2;
            f2 = f1;
            f1 = next;
          }
          float real = f1 * 0.5f * cosVal - f2;
          float imag = f1 * 0.5f * sinVal;
          // Normalised by the 294-sample window length.
          magnitudes[tone] = (float) (Math.sqrt(real * real + imag * imag) / 294.0);
        }

        symbolTable[row][pos] = selectSymbols(magnitudes, idxBuf, maxVal);

        confidence[row] += (maxVal[0] - maxVal[1]);
        strength[row] += maxVal[0];
        sampleOffset += 588;
      }

    }
    int len = 3;
    // Exchange sort putting the row with the largest margin first; strength is swapped alongside
    // so the arrays stay paired.
    for (int i = 0; i < len; i++) {
      for (int j = i + 1; j < len; j++) {
        if (confidence[i] < confidence[j]) {
          String[] temp = symbolTable[i];
          symbolTable[i] = symbolTable[j];
          symbolTable[j] = temp;
          float t = confidence[i];
          confidence[i] = confidence[j];
          confidence[j] = t;
          t = strength[i];
          strength[i] = strength[j];
          strength[j] = t;
        }
      }
    }
    // Reports the best row's average strength and margin per window.
    dispatcher.notifyProgress((int) strength[0] / 30 + " " + (int) confidence[0] / 30 + " ");
    float thr = threshold;
    if (useAltTables) {
      thr *= 5;
    }
    // Rejects when the best row's average margin is under the threshold, or when summed strength
    // exceeds 1.75 times the margin, meaning the runner-up tones sum to more than 3/7 of the
    // winners. Example: strength 600 and margin 300 fail, since 600 > 525.
    if ((confidence[0] < thr * 30) || (strength[0] > confidence[0] * 7f / 4)) {
      return null;
    }
    // Aligns the best two rows at shifts -1, 0 and +1, wrapping at the ends because the frame
    // repeats. A shift is used only if at most 4 top digits differ; at each remaining mismatch
    // where row 0 lacks row 1's top digit, both rows gain the other's top digit as an extra
    // candidate. More than one shift can pass and add candidates.
    for (int shift = -1; shift <= 1; shift++) {

      int mismatches = 0;
      for (int j = 0; j < 30; j++) {
        int index = j + shift;
        if (index == -1)
          index = 29;
        else if (index == 30)
          index = 0;
        if (symbolTable[0][j].charAt(0) != symbolTable[1][index].charAt(0))
          mismatches++;
        if (mismatches > 4)
          break;
      }
      if (mismatches > 4)
        continue;
      for (int j = 0; j < 30; j++) {
        int index = j + shift;
        if (index == -1)
          index = 29;
        else if (index == 30)
          index = 0;
        if ((symbolTable[0][j].charAt(0) != symbolTable[1][index].charAt(0))
            && (symbolTable[0][j].indexOf(symbolTable[1][index].charAt(0)) == -1)) {
          symbolTable[0][j] += symbolTable[1][index].charAt(0);
          symbolTable[1][index] += symbolTable[0][j].charAt(0);
        }
      }
    }
    return symbolTable;
  }

  public final void setThreshold(float value) {
    threshold = value;
  }

  protected final synchronized void setState(int newState) {
    state = newState;

  }

  /**
   * reset runs first, so any previous handler is detached and recording stopped before the new
   * handler is set and state moves from 2 to 0.
   */
  public final boolean startReceiving(int timeoutSec, XunYinReceiveDataHandler handler, short salt) {
    reset();
    setStartTime((new Date()).getTime());
    setTimeout(timeoutSec);
    dispatcher.setHandler(handler);
    setState(0);
    key = 0;
    confirmReply = false;

    return true;
  }

  /**
   * Only this overload applies the salt as CRC key and the confirm flag; the other always uses
   * key 0.
   */
  public final boolean startReceiving(int timeoutSec, XunYinReceiveDataHandler handler, short salt, boolean confirm) {
    reset();
    setStartTime((new Date()).getTime());
    setTimeout(timeoutSec);
    dispatcher.setHandler(handler);
    setState(0);
    key = salt;
    confirmReply = confirm;

    return true;
  }

  protected final synchronized int getState() {
    return state;
  }

  protected final synchronized int getTimeout() {
    return timeoutMs;
  }

  protected final synchronized long getStartTime() {
    return startTime;
  }

  /**
   * Widens the search step by step over the two best rows, stopping at the first CRC-valid frame:
   * the top digits as they are, then every single substitution of an alternative candidate, then,
   * for row 0 only, every pair of positions using just the second candidate at each. Returns null
   * when the symbol table is rejected or nothing validates.
   */
  public final String decodeMessage() {
    dispatcher.notifyProgress(".");
    String table[][] = buildSymbolTable();
    if (table == null)
      return null;

    int candidateCounts[] = new int[3];
    char[][] symbols = new char[3][30];
    String result = null;
    for (int tableIndex = 0; tableIndex < 3; tableIndex++) {
      candidateCounts[tableIndex] = 0;
      for (int col = 0; col < 30; col++) {
        symbols[tableIndex][col] = table[tableIndex][col].charAt(0);
        // Total candidate digits in the row; 90 would mean three at every position.
        candidateCounts[tableIndex] += table[tableIndex][col].length();
      }
    }

    for (int t = 0; result == null && t < 2; t++)
      result = tryDecode(symbols[t]);

    for (int t = 0; result == null && t < 2; t++) {
      for (int i = 0; result == null && i < 30; i++) {
        char hold = symbols[t][i];
        for (int j = 1; result == null && j < table[t][i].length(); j++) {
          symbols[t][i] = table[t][i].charAt(j);
          result = tryDecode(symbols[t]);
        }
        // Restores the digit so the next position is tried against the unchanged row.
        symbols[t][i] = hold;
      }
    }

    // The pair search costs up to 435 tryDecode calls (30*29/2) and runs only while row 0 holds
    // fewer than 90 candidates in total.
    for (int r1 = 0; result == null && r1 <= 0; r1++)
      for (int i1 = 0; result == null && candidateCounts[r1] < 30 * 3 && i1 < 30; i1++) {
        char hold1 = symbols[r1][i1];
        for (int j1 = 1; result == null && j1 < table[r1][i1].length() && j1 <= 1; j1++) {
          symbols[r1][i1] = table[r1][i1].charAt(j1);
          for (int r2 = 0; result == null && r2 < 1; r2++)
            for (int i2 = i1 + 1; result == null && i2 < 30; i2++) {
              char hold2 = symbols[r2][i2];
              for (int j2 = 1; result == null && j2 < table[r2][i2].length() && j2 <= 1; j2++) {
                symbols[r2][i2] = table[r2][i2].charAt(j2);
                result = tryDecode(symbols[r2]);
              }
              symbols[r2][i2] = hold2;
            }
        }
        symbols[r1][i1] = hold1;
      }

    return result;
  }

  public final boolean finishReceive() {
    setState(1);
    return true;
  }

  /**
   * Stops recording and the confirm tone and detaches the handler before returning to idle state 2.
   */
  public final void reset() {
    AudioPlayer.getInstance().stopRecording();
    ConfirmToneGenerator.getInstance().stopPlayback();
    dispatcher.setHandler(null);
    setState(2);
  }
}

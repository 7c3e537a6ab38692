/*
 * Defines constants for an eight-symbol tone scheme at 44100 Hz: eight carriers from 17000 to
 * 18400 Hz, and eight pilot frequencies from 1500 to 2550 Hz spaced 150 Hz apart.
 */
package com.cyririx.acoustic;

public class ToneConstants {

	private static int sampleRate;
	private static int frameLength;
	private static int syncLength;
	private static int blockLength;
	private static int groupSize;
	private static int historyLength;

	private static String symbolAlphabet;
	private static String markerSymbols;
	private static int symbolBits;
	private static int symbolCount;
	private static float gain;

	protected static final float[] carrierFrequencies;
	protected static final float[] pilotFrequencies;

	static {

		// 协议采样率
		sampleRate = 44100;
		// 帧（符号）长度（采样点数量）
		frameLength = 294;
		syncLength = 21;
		blockLength = 6;
		groupSize = 3;
		historyLength = 30;
		// Each of the three marker characters is also in symbolAlphabet.
		markerSymbols = "147";
		symbolCount = 6;
		// 字母表
		symbolAlphabet = "01234567";
		symbolBits = 8;
		gain = 1.0f;
		// 载波频率，间隔200Hz
		carrierFrequencies = new float[] { 17000, 17200, 17400, 17600, 17800,
				18000, 18200, 18400 };

		pilotFrequencies = new float[] { 1500, 1650, 1800, 1950, 2100, 2250,
				2400, 2550 };
	}
}

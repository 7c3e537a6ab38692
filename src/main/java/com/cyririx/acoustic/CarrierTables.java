/*
 * Holds constants for four carriers, 16700 to 17300 Hz in 200 Hz steps, at a 44100 Hz rate. It
 * precomputes 2·cos(ω) and 2·sin(ω) for each carrier, where ω = 2π·f/44100 radians per sample.
 */
package com.cyririx.acoustic;

public class CarrierTables {
	private static int trailerLength;
	private static int startSymbol;
	private static int stepSize;
	private static int sampleRate;
	private static int frameLength;
	private static int syncLength;
	private static int historyLength;
	private static String symbolAlphabet;
	private static int channelCount;
	private static int carrierTableSize;
	private static float[] carrierFrequencies;
	protected static final float[] cosTable, sinTable;
	static {
		startSymbol = 1;
		stepSize = 2;
		sampleRate = 44100; /* 协议采样率 */
		frameLength = 294; /* 协议帧（符号）（采样点） */
		syncLength = 10;
		historyLength = 10;
		symbolAlphabet = "0123";
		// channelCount is the alphabet length, 4, which is also the number of entries in
		// carrierFrequencies and in both tables.
		channelCount = symbolAlphabet.length();
		carrierTableSize = channelCount;
		carrierFrequencies = new float[] { 16700, 16900, 17100, 17300 };

		// Entries are written out by hand for indexes 0 to 3 only, so any added carrier needs its
		// own line here and in sinTable; e.g. 16700 Hz gives ω ≈ 2.379, so cosTable[0] ≈ −1.447
		// and sinTable[0] ≈ 1.381.
		cosTable = new float[] {
				(float) (2.0 * Math.cos(carrierFrequencies[0] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.cos(carrierFrequencies[1] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.cos(carrierFrequencies[2] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.cos(carrierFrequencies[3] * 2 * Math.PI
						/ sampleRate)),

		};
		sinTable = new float[] {
				(float) (2.0 * Math.sin(carrierFrequencies[0] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.sin(carrierFrequencies[1] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.sin(carrierFrequencies[2] * 2 * Math.PI
						/ sampleRate)),
				(float) (2.0 * Math.sin(carrierFrequencies[3] * 2 * Math.PI
						/ sampleRate)) };

	}
}

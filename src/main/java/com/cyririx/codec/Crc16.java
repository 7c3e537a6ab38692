package com.cyririx.codec;

/**
 * CRC-16 with the CCITT polynomial 0x1021, MSB first and the 0xFFFF initial value.
 */
public final class Crc16 {

	/**
	 * Returns the CRC of buf[off..off+len) in the low 16 bits; len 0 gives 0xFFFF.
	 */
	public static int crc16(byte[] buf, int off, int len) {
		int crc = 0xffff;

		for (int n = 0; n < len; n++) {
			// Each byte is XORed into the high byte of the register and then shifted out one bit
			// at a time.
			crc ^= (buf[n + off] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
		}

		// Left shifts leave bits above bit 15 in the int, and the mask drops them.
		return crc & 0xffff;
	}

}

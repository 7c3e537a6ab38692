/*
 * Converts ints, longs and shorts to and from big-endian bytes, with the most significant byte at
 * the lowest index. Each method is a fixed series of shifts and casts, and only longToBytes is
 * public.
 */
package com.cyririx.codec;

public final class ByteCodec {

	private static int bytesToInt(byte[] b) {
		// Each byte is masked with 0xFF before shifting, so its sign does not spread into higher
		// bits; {0x12,0x34,0x56,0x78} gives 0x12345678.
		return (b[3] & 0xFF) | ((b[2] & 0xFF) << 8) | ((b[1] & 0xFF) << 16)
				| ((b[0] & 0xFF) << 24);
	}

	/**
	 * There is no bounds check: pos + 3 must lie inside b, or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	private static int bytesToInt(byte[] b, int pos) {
		return (b[pos + 3] & 0xFF) | ((b[pos + 2] & 0xFF) << 8)
				| ((b[pos + 1] & 0xFF) << 16) | ((b[pos] & 0xFF) << 24);
	}

	/**
	 * Each byte cast keeps the low 8 bits of its shift, so 0x12345678 is written as 12 34 56 78
	 * starting at pos.
	 */
	private static void writeInt(int v, byte[] d, int pos) {
		d[pos] = (byte) (v >> 24);
		d[pos + 1] = (byte) (v >> 16);
		d[pos + 2] = (byte) (v >> 8);
		d[pos + 3] = (byte) (v);
	}

	private static void writeLong(long v, byte[] d, int pos) {
		d[pos] = (byte) (v >> 56);
		d[pos + 1] = (byte) (v >> 48);
		d[pos + 2] = (byte) (v >> 40);
		d[pos + 3] = (byte) (v >> 32);
		d[pos + 4] = (byte) (v >> 24);
		d[pos + 5] = (byte) (v >> 16);
		d[pos + 6] = (byte) (v >> 8);
		d[pos + 7] = (byte) (v);
	}

	/**
	 * Copies all of src into dst starting at pos; dst must have room for pos + src.length bytes.
	 */
	private static void copyInto(byte[] src, byte[] dst, int pos) {
		for (int i = 0; i < src.length; i++)
			dst[pos + i] = src[i];
	}

	private static byte[] intToBytes(int v) {
		byte[] d = new byte[4];
		d[0] = (byte) (v >> 24);
		d[1] = (byte) (v >> 16);
		d[2] = (byte) (v >> 8);
		d[3] = (byte) (v);

		return d;
	}

	public static byte[] longToBytes(long v) {
		byte[] d = new byte[8];
		d[0] = (byte) (v >> 56);
		d[1] = (byte) (v >> 48);
		d[2] = (byte) (v >> 40);
		d[3] = (byte) (v >> 32);
		d[4] = (byte) (v >> 24);
		d[5] = (byte) (v >> 16);
		d[6] = (byte) (v >> 8);
		d[7] = (byte) (v);

		return d;
	}

	private static long bytesToLong(byte[] b) {
		// b[0] is cast without a mask because its sign extension only fills bits that the shift by
		// 56 pushes out.
		return (b[7] & 0xFFL) | ((b[6] & 0xFFL) << 8) | ((b[5] & 0xFFL) << 16)
				| ((b[4] & 0xFFL) << 24) | ((b[3] & 0xFFL) << 32)
				| ((b[2] & 0xFFL) << 40) | ((b[1] & 0xFFL) << 48)
				| ((long) b[0] << 56);
	}

	private static long bytesToLong(byte[] b, int pos) {
		return (b[pos + 7] & 0xFFL) | ((b[pos + 6] & 0xFFL) << 8)
				| ((b[pos + 5] & 0xFFL) << 16) | ((b[pos + 4] & 0xFFL) << 24)
				| ((b[pos + 3] & 0xFFL) << 32) | ((b[pos + 2] & 0xFFL) << 40)
				| ((b[pos + 1] & 0xFFL) << 48) | ((long) b[pos] << 56);
	}

	/**
	 * Only the low 16 bits of v are written; higher bits are ignored.
	 */
	private static void writeShort(int v, byte[] d, int pos) {
		d[pos] = (byte) (v >> 8);
		d[pos + 1] = (byte) (v);
	}

	private static byte[] shortToBytes(int v) {
		byte[] d = new byte[2];
		d[0] = (byte) (v >> 8);
		d[1] = (byte) (v);

		return d;
	}

}

/*
 * Static helpers for packing numbers into byte arrays and reading them back, big-endian unless
 * noted, plus hex dumps, comparisons and fills. The set* methods write into a caller's array at an
 * offset and return that same array, and the get* methods read the same layout back. The *ToByte
 * methods allocate new arrays. hexToInt and intToHex(int, int) work in base-128 digits through
 * toDigits and power rather than in hexadecimal. toInt2 and toBytes2 are the little-endian
 * counterparts of toInt and toBytes.
 */
package com.renlavio.server.util;

import java.nio.ByteBuffer;

//============================================================
//	Packet Byte Util
//============================================================
public final class ByteUtil {

	/**
	 * BYTE_SIZE is the radix for the base-128 digit conversions in hexToInt and intToHex(int,
	 * int).
	 */
	public static final int BYTE_SIZE = 128;
	public static final byte SET_DEFAULT_BYTE = 0x00;


	//============================================================
	//	Byte -> Hex String
	//============================================================

	public static String byteToHex(byte[] src, boolean isLine) {

		// Each byte becomes two lowercase hex digits plus a space, so {0x0A, 0xFF} gives "0a ff ".
		// With isLine, CRLF follows every 16th byte, but only for arrays longer than 16.
		String hex = "";

		for (int i = 0, j = 1;i < src.length;i++, j++) {

			hex += pad0(Integer.toHexString(src[i] & 0xFF), 2) + " ";

			if(isLine) {

				if (src.length > 16) {

					if (j % 16 == 0) {
						hex += "\r\n";
					}
				}

			}

		}

		return hex;
	}


	public static String byteToHex(byte[] src) {

		// Produces the same output as byteToHex(src, true).
		String hex = "";

		for (int i = 0, j = 1;i < src.length;i++, j++) {

			hex += pad0(Integer.toHexString(src[i] & 0xFF), 2) + " ";

			if (src.length > 16) {

				if (j % 16 == 0) {
					hex += "\r\n";
				}
			}
		}

		return hex;
	}


	public static String byteToHex(byte[] src, int srcPos, int length) {

		// The output starts with CRLF and counts line breaks from srcPos. The length test checks
		// the whole array, not length, so a short slice of a long array still wraps every 16
		// bytes.
		String hex = "\r\n";

		for (int i = srcPos, j = 1;i < srcPos + length;i++, j++) {

			hex += pad0(Integer.toHexString(src[i] & 0xFF), 2) + " ";

			if (src.length > 16) {

				if (j % 16 == 0) {
					hex += "\r\n";
				}
			}

		}

		return hex;
	}


	public static String intToHex(int src) {
		// Produces eight hex digits in big-endian order, so 255 gives "0x000000ff".
		String hex = "0x";
		byte[] bSrc = intToByte(src);

		for (int i = 0, j = 1;i < bSrc.length;i++, j++) {
			hex += pad0(Integer.toHexString(bSrc[i] & 0xFF), 2);
		}

		return hex;
	}


	//============================================================
	//	Number -> Byte
	//============================================================

	public static byte[] shortToByte(short s) {

		byte[] dest = new byte[2];

		// The high byte goes first (big-endian), so 0x1234 gives {0x12, 0x34}.
		dest[1] = (byte) (s & 0xff);
		dest[0] = (byte) ((s >>> 8) & 0xff);

		return dest;
	}


	public static byte[] intToByte(int i) {

		byte[] dest = new byte[4];

		dest[3] = (byte) (i & 0xff);
		dest[2] = (byte) ((i >>> 8) & 0xff);
		dest[1] = (byte) ((i >>> 16) & 0xff);
		dest[0] = (byte) ((i >>> 24) & 0xff);

		return dest;
	}


	public static byte[] longToByte(long l) {

		byte[] dest = new byte[8];

		dest[7] = (byte) (l & 0xff);
		dest[6] = (byte) ((l >>> 8) & 0xff);
		dest[5] = (byte) ((l >>> 16) & 0xff);
		dest[4] = (byte) ((l >>> 24) & 0xff);
		dest[3] = (byte) ((l >>> 32) & 0xff);
		dest[2] = (byte) ((l >>> 40) & 0xff);
		dest[1] = (byte) ((l >>> 48) & 0xff);
		dest[0] = (byte) ((l >>> 56) & 0xff);

		return dest;
	}


	public static byte[] floatToByte(float f) {

		byte[] dest = new byte[4];

		return setFloat(dest, 0, f);
	}


	public static byte[] doubleToByte(double d) {

		byte[] dest = new byte[8];

		return setDouble(dest, 0, d);
	}


	//============================================================
	//	Byte -> Number
	//============================================================

	public static byte getByte(byte[] src, int offset) {
		return src[offset];
	}


	public static byte[] getBytes(String data) {
		// String.getBytes with no argument uses the platform default charset.
		return data.getBytes();
	}


	public static byte[] getBytes(byte[] src, int offset, int length) {
		byte[] dest = new byte[length];
		System.arraycopy(src, offset, dest, 0, length);
		return dest;
	}


	public static short getShort(byte[] src, int offset) {
		// Masking with 0xff stops sign extension, so {0x80, 0x01} gives (short) 0x8001, which is
		// -32767.
		return (short) (((src[offset] & 0xff) << 8) | (src[offset + 1] & 0xff));
	}


	public static int getInt(byte[] src, int offset) {
		return ((src[offset] & 0xff) << 24) | ((src[offset + 1] & 0xff) << 16) | ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
	}


	public static long getLong(byte[] src, int offset) {
		// The low word is masked with 0xffffffffL so its sign bit cannot fill the upper 32 bits.
		return ((long) getInt(src, offset) << 32) | (getInt(src, offset + 4) & 0xffffffffL);
	}


	public static float getfloat(byte[] src, int offset) {
		return Float.intBitsToFloat(getInt(src, offset));
	}


	public static double getdouble(byte[] src, int offset) {
		return Double.longBitsToDouble(getLong(src, offset));
	}


	//============================================================
	//	Set Type Byte
	//============================================================

	public static byte[] setByte(byte[] dest, int offset, byte b) {
		dest[offset] = b;
		return dest;
	}


	public static void setBytes(byte[] dest, int offset, String s) {
		setBytes(dest, offset, s.getBytes());
	}


	public static byte[] setBytes(byte[] dest, int offset, byte[] src) {
		System.arraycopy(src, 0, dest, offset, src.length);
		return dest;
	}


	public static byte[] setBytes(byte[] dest, int offset, byte[] src, int len) {
		System.arraycopy(src, 0, dest, offset, len);
		return dest;
	}


	public static byte[] setShort(byte[] dest, int offset, short s) {
		dest[offset] = (byte) ((s >>> 8) & 0xFF);
		dest[offset + 1] = (byte) (s & 0xFF);
		return dest;
	}


	public static byte[] setInt(byte[] dest, int offset, int i) {
		dest[offset] = (byte) ((i >>> 24) & 0xFF);
		dest[offset + 1] = (byte) ((i >>> 16) & 0xFF);
		dest[offset + 2] = (byte) ((i >>> 8) & 0xFF);
		dest[offset + 3] = (byte) (i & 0xFF);
		return dest;
	}


	public static byte[] setLong(byte[] dest, int offset, long l) {
		// The high 32 bits are written first, matching the layout getLong reads.
		setInt(dest, offset, (int) (l >>> 32));
		setInt(dest, offset + 4, (int) (l & 0xffffffffL));
		return dest;
	}


	public static byte[] setFloat(byte[] dest, int offset, float f) {
		return setInt(dest, offset, Float.floatToIntBits(f));
	}


	public static byte[] setDouble(byte[] dest, int offset, double d) {
		return setLong(dest, offset, Double.doubleToLongBits(d));
	}


	//============================================================
	//	ETC
	//============================================================

	/*
	 * Compare
	 */
	public static boolean isEquals(byte[] b, String s) {

		if (b == null || s == null) return false;

		int slen = s.length();
		if (b.length != slen) return false;

		// Each byte is compared to a char as a number, and negative bytes never match. So only
		// strings of chars 0–127 can compare equal.
		for (int i = slen;i-- > 0;)
			if (b[i] != s.charAt(i)) return false;

		return true;
	}


	/*
	 * Compare
	 */
	public static boolean isEquals(byte[] a, byte[] b) {

		// Either array being null, including both, gives false.
		if (a == null || b == null) return false;

		if (a.length != b.length) return false;

		for (int i = a.length;i-- > 0;)
			if (a[i] != b[i]) return false;

		return true;
	}


	/*
	 * hexToInt
	 */
	public static int hexToInt(byte[] b) {
		// Reads bytes as base-128 digits, most significant first, so {1, 2} gives 128*1 + 2 = 130.
		// Bytes are signed, so a byte above 0x7F subtracts. A non-null empty array throws at
		// b[pos].
		int sum = 0;
		int len = 0;
		int pos = 0;

		if (b != null) {
			len = b.length;

			for (int i = len - 1;i > 0;i--) {
				sum = sum + power(BYTE_SIZE, i) * b[pos];
				pos++;
			}

			sum = sum + b[pos];
		}

		return sum;
	}


	/*
	 * hexToInt
	 */
	public static int hexToInt(byte[] b, int start, int len) {

		// Works like hexToInt(byte[]) over len bytes starting at start, so len 1 reads only
		// b[start].
		int sum = 0;
		int pos = start;

		if (b != null) {

			for (int i = len - 1;i > 0;i--) {
				sum = sum + power(BYTE_SIZE, i) * b[pos];
				pos++;
			}

			sum = sum + b[pos];
		}

		return sum;
	}


	/*
	 * intToHex
	 */
	public static byte[] intToHex(int num, int digit) {
		// This is the inverse of hexToInt, so intToHex(130, 2) gives {1, 2}. A digit above 127
		// changes value when cast to byte.
		byte[] b = new byte[digit];
		int intArr[] = toDigits(num, digit, BYTE_SIZE);

		for (int i = 0;i < digit;i++) {
			b[i] = (byte) intArr[i];
		}

		return b;
	}


	/*
	 *  toDigits
	 */
	private static int[] toDigits(int num, int digit, int radix) {

		int[] digits = new int[digit];
		int restNum = num;
		int pos = 0;

		// For num 130 and digit 2, i = 1 gives quotient 130/128 = 1 and rest 2, so the digits are
		// {1, 2}.
		for (int i = digit - 1;i > 0;i--) {
			int quotient = restNum / power(radix, i);
			digits[pos++] = quotient;
			restNum = restNum - (quotient * power(radix, i));
		}

		// The last digit is the remainder, because power(x, 0) returns 0, not 1. digit 0 throws
		// here.
		digits[pos++] = restNum;

		return digits;
	}


	/*
	 * num to the power of count
	 */
	private static int power(int num, int count) {
		// Returns num to the power count for count of 1 or more, and 0 for count 0, e.g. power(128,
		// 2) = 16384. 128 to the 5th exceeds int range and wraps.
		int sum = (count >= 1 ? num : 0);

		for (int i = 1;i < count;i++) {
			sum *= num;
		}

		return sum;
	}


	/*
	 *  byte[] 그대로 비교
	 */
	public static boolean arrayComp(byte[] src, byte[] obj) {
		boolean isSame = true;

		// Unlike isEquals, a null argument throws instead of returning false.
		if (src.length == obj.length) {

			for (int i = 0;i < src.length; i++) {
				if (src[i] != obj[i]) {
					isSame = false;
					break;
				}
			}

		} else {
			isSame = false;
		}

		return isSame;
	}


	/*
	 * left pad with '0'
	 */
	public static String pad0(String str, int size) {
		// pad0("f", 2) gives "0f". A str longer than size makes the array size negative and
		// throws.
		char[] zeros = new char[size - str.length()];

		for (int i = 0;i < zeros.length;i++)
			zeros[i] = '0';

		return new String(zeros) + str;
	}


	public static byte[] convertCharArrayToByteArray(char ca[]) {
		byte ba[] = new byte[ca.length * Character.BYTES];
		// ByteBuffer's default big-endian order stores each UTF-16 char as two bytes, high byte
		// first.
		ByteBuffer.wrap(ba).asCharBuffer().put(ca);
		return ba;
	}


	public static char[] convertByteArrayToCharArray(byte ba[]) {
		// Integer division drops an odd trailing byte.
		char ca[] = new char[ba.length / Character.BYTES];
		ByteBuffer.wrap(ba).asCharBuffer().get(ca);
		return ca;
	}


	public static byte[] setNull(byte[] b) {

		for (int i = 0;i < b.length; i++)
			b[i] = SET_DEFAULT_BYTE;

		return b;
	}


	public static int toInt(byte[] value) {

		// Reads the same big-endian layout as getInt(value, 0).
		return (value[3] & 0xFF) | (value[2] & 0xFF) << 8 | (value[1] & 0xFF) << 16 | (value[0] & 0xFF) << 24;
	}


	public static byte[] toBytes(int value) {

		byte[] ret = new byte[4];

		ret[3] = (byte) (value & 0xFF);
		ret[2] = (byte) ((value >> 8) & 0xFF);
		ret[1] = (byte) ((value >> 16) & 0xFF);
		ret[0] = (byte) ((value >> 24) & 0xFF);

		return ret;
	}


	public static int toInt2(byte[] value) {
		// value[0] is the least significant byte, so {1, 0, 0, 0} gives 1.
		return (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16 | (value[3] & 0xFF) << 24;
	}


	public static byte[] toBytes2(int value) {
		byte[] ret = new byte[4];

		ret[0] = (byte) (value & 0xFF);
		ret[1] = (byte) ((value >> 8) & 0xFF);
		ret[2] = (byte) ((value >> 16) & 0xFF);
		ret[3] = (byte) ((value >> 24) & 0xFF);

		return ret;
	}


	public static byte[] setSpaceAll(byte[] data) {
		// 0x20 is the ASCII space byte.
		return setAll(data, (byte) 0x20);
	}


	public static byte[] setAll(byte[] data, byte bt) {
		int len = data.length;

		for (int i = 0;i < len; i++)
			data[i] = bt;

		return data;
	}


	public static byte[] replaceAll(byte[] data, byte from, byte to) {
		int len = data.length;

		// Replaces bytes in place and returns the same array.
		for (int i = 0;i < len; i++)
			if (data[i] == from) data[i] = to;

		return data;
	}


}

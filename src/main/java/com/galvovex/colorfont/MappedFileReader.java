package com.galvovex.colorfont;

import java.nio.Buffer;
import java.nio.MappedByteBuffer;

public class MappedFileReader {
	MappedByteBuffer buffer;

	public MappedFileReader(MappedByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * The offset is the start index in bytes; the size bytes read fill bytes from that
	 * index in reverse order.
	 */
	public void readBytesReversed(byte[] bytes, int offset, int size) {
		byte[] tempBytes = new byte[size];
		buffer.get(tempBytes, 0, size);
		for (int i = 0; i < size; ++i) {
			bytes[offset + i] = tempBytes[size - i - 1];
		}
	}

	public void readBytes(byte[] bytes, int offset, int size) {
		buffer.get(bytes, offset, size);
	}

	public void readBytes(byte[] bytes) {
		buffer.get(bytes);
	}

	public byte readByte() {
		return buffer.get();
	}

	/**
	 * Maps a signed byte to 0..255; for example -1 becomes 255.
	 */
	public int readUnsignedByte() {
		int value = buffer.get();
		if (value < 0)
			value = value & 0xff;
		return value;
	}

	/**
	 * Endian mérete fordítva következik most a fájlból Azaz b1,b0
	 */
	public short readShortLE() {
		// Swaps the two bytes of a big-endian read; for example 0x1234 becomes 0x3412.
		short sValue = buffer.getShort();
		sValue = (short) (((sValue & 0xFF00) >> 8) | ((sValue & 0xFF) << 8));

		return Short.valueOf(sValue);
	}

	public short readShort() {
		return buffer.getShort();
	}

	/**
	 * Endian mérete fordítva következik most a fájlból Azaz b3,b2,b1,b0
	 */
	public int readIntLE() {

		// Little-endian: the first byte is least significant, so bytes 01 02 03 04 give
		// 0x04030201.
		byte[] bft = new byte[4];
		buffer.get(bft);
		int val0 = (bft[0] >= 0) ? (int) bft[0] : ((int) bft[0]) & 0xff;
		int val1 = (bft[1] >= 0) ? (int) bft[1] : ((int) bft[1]) & 0xff;
		int val2 = (bft[2] >= 0) ? (int) bft[2] : ((int) bft[2]) & 0xff;
		int val3 = (bft[3] >= 0) ? (int) bft[3] : ((int) bft[3]) & 0xff;

		val3 = val3 << 24;
		val2 = val2 << 16;
		val1 = val1 << 8;

		return Integer.valueOf(val3 | val2 | val1 | val0);
	}

	/**
	 * Big-endian: bytes 01 02 03 04 give 0x01020304, whatever the buffer's own byte order.
	 */
	public int readInt() {
		byte[] bft = new byte[4];
		buffer.get(bft);

		int val0 = (bft[0] >= 0) ? (int) bft[0] : ((int) bft[0]) & 0xff;
		int val1 = (bft[1] >= 0) ? (int) bft[1] : ((int) bft[1]) & 0xff;
		int val2 = (bft[2] >= 0) ? (int) bft[2] : ((int) bft[2]) & 0xff;
		int val3 = (bft[3] >= 0) ? (int) bft[3] : ((int) bft[3]) & 0xff;

		val0 = val0 << 24;
		val1 = val1 << 16;
		val2 = val2 << 8;

		return Integer.valueOf(val0 | val1 | val2 | val3);
	}

	public void seek(int position) {
		((Buffer) buffer).position(position);
	}

	/**
	 * The 2 argument is an array index of an i8 array
	 */
	public static int readUnsignedShortAt(byte[] bft, int idx) {
		int value = (bft[idx] >= 0) ? (int) bft[idx] : ((int) bft[idx]) & 0xff;
		value = value << 8;
		value = value & 0xFF00;
		value |= (bft[idx + 1] >= 0) ? (int) bft[idx + 1] : ((int) bft[idx + 1]) & 0xff;
		value = value & 0xFFFF;

		return value;
	}

	/**
	 * The 2 argument is an array index of an i8 array
	 */
	public static int readSignedShortAt(byte[] bft, int idx) {
		int value = (bft[idx] >= 0) ? (int) bft[idx] : ((int) bft[idx]) & 0xff;
		value = value << 8;
		value = value & 0xFF00;
		value |= (bft[idx + 1] >= 0) ? (int) bft[idx + 1] : ((int) bft[idx + 1]) & 0xff;
		value = value & 0xFFFF;

		// Two's complement conversion; for example 65535 becomes -1 and 32768 becomes -32768.
		if (value > 32767)
			value = -1 - (65535 - value);
		return value;
	}

	/**
	 * The 2 argument is an array index of an i8 array
	 */
	public static char readCharAt(byte[] bft, int idx) {
		// Little-endian, unlike the other At readers: the byte at idx is the low byte.
		int value = ((((int) bft[idx]) & 0xFF));
		value = value & 0xFF;
		value |= ((int) bft[idx + 1] << 8) & 0xFF00;
		value = value & 0xFFFF;
		return (char) value;
	}

	/**
	 * The 2 argument is an array index of an i8 array
	 */

	public static int readIntAt(byte[] bft, int idx) {
		int value = (bft[idx] >= 0) ? (int) bft[idx] : ((int) bft[idx]) & 0xff;
		value = value << 24;
		value = value & 0xFF000000;

		int tmp = 0;
		tmp = (bft[idx + 1] >= 0) ? (int) bft[idx + 1] : ((int) bft[idx + 1]) & 0xff;
		tmp = tmp << 16;
		tmp = tmp & 0x00FF0000;
		value |= tmp;

		tmp = (bft[idx + 2] >= 0) ? (int) bft[idx + 2] : ((int) bft[idx + 2]) & 0xff;
		tmp = tmp << 8;
		tmp = tmp & 0x0000FF00;
		value |= tmp;

		tmp = (bft[idx + 3] >= 0) ? (int) bft[idx + 3] : ((int) bft[idx + 3]) & 0xff;
		tmp = tmp & 0x000000FF;
		value |= tmp;

		return value;
	}
}

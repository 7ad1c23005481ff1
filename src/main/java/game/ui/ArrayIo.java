/*
 * Writes arrays of shorts, and arrays of such arrays, to data streams and reads them back. Each
 * array starts with a 16-bit count, and 0xFFFF marks null. A matrix writes its row count and then
 * each row through writeShortArray, so the reader must use the same singleByte flag as the writer.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ArrayIo {

	public static final void writeShortArray(DataOutputStream out,
			short[] data, boolean singleByte) throws IOException {
		if (data == null) {
			out.writeShort(0xFFFF);
		} else {
			out.writeShort(data.length);
			for (int i = 0; i < data.length; ++i) {
				// In single-byte mode only the low 8 bits are written, and readByte sign-extends
				// them, so only values from -128 to 127 survive the round trip.
				if (singleByte)
					out.writeByte(data[i]);
				else
					out.writeShort(data[i]);
			}
		}
	}

	public static final short[] readShortArray(DataInputStream in,
			boolean singleByte) throws IOException {
		short numColumns = in.readShort();

		// The 0xFFFF null marker reads back as -1, so any negative count returns null.
		if (numColumns < 0)
			return null;

		short[] result = new short[numColumns];

		for (int i = 0; i < result.length; ++i)
			if (singleByte)
				result[i] = in.readByte();
			else
				result[i] = in.readShort();

		return result;
	}

	public static final void writeShortMatrix(DataOutputStream out,
			short[][] data, boolean singleByte) throws IOException {
		if (data == null) {
			out.writeShort(0xFFFF);
		} else {
			out.writeShort(data.length);

			for (int i = 0; i < data.length; ++i)
				writeShortArray(out, data[i], singleByte);
		}
	}

	public static final short[][] readShortMatrix(DataInputStream in,
			boolean singleByte) throws IOException {
		short numRows = in.readShort();

		if (numRows < 0)
			return null;

		short[][] result = new short[numRows][];

		for (int i = 0; i < result.length; ++i)
			result[i] = readShortArray(in, singleByte);

		return result;
	}
}

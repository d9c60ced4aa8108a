package com.zalnoren.util.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's API (com.zalnoren.util.io): reads and writes primitive values on plain
 * streams in the DataInput/DataOutput format, consuming exactly the bytes of each value. A string
 * written with writeString may be null: a flag byte (0 null, 1 a UTF string follows) comes first.
 */
public class PDataStream {

	public static int readByte(InputStream in) throws IOException {
		return data(in).readByte();
	}

	public static int readInt(InputStream in) throws IOException {
		return data(in).readInt();
	}

	public static long readLong(InputStream in) throws IOException {
		return data(in).readLong();
	}

	public static String readUTF(InputStream in) throws IOException {
		return data(in).readUTF();
	}

	public static String readString(InputStream in) throws IOException {
		DataInputStream din = data(in);
		return din.readBoolean() ? din.readUTF() : null;
	}

	public static void writeInt(int value, OutputStream out) throws IOException {
		data(out).writeInt(value);
	}

	public static void writeUTF(String str, OutputStream out) throws IOException {
		data(out).writeUTF(str);
	}

	public static void writeString(String str, OutputStream out) throws IOException {
		DataOutputStream dout = data(out);
		dout.writeBoolean(str != null);
		if (str != null) {
			dout.writeUTF(str);
		}
	}

	private static DataInputStream data(InputStream in) {
		return in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
	}

	private static DataOutputStream data(OutputStream out) {
		return out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
	}
}

package com.zalnoren.mprm.util.externalizable;

import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Writes and reads single values as a type tag byte followed by the value. Both ends of every
 * protocol that carries values (dictionaries of the connection handshake and of events, control
 * unit arguments and results, stored data) use this class, so the tags must never change.
 * <p/>
 * Tag 0 is null and carries nothing else, so a lone 0 byte reads back as null.
 */
public class ObjectStreamer {

	public static final byte NULL = 0;
	public static final byte STRING = 1;
	public static final byte INTEGER = 2;
	public static final byte LONG = 3;
	public static final byte BOOLEAN = 4;
	public static final byte SHORT = 5;
	public static final byte BYTE = 6;
	public static final byte CHARACTER = 7;
	public static final byte FLOAT = 8;
	public static final byte DOUBLE = 9;
	/** int length, then the bytes */
	public static final byte BYTE_ARRAY = 10;
	/** as StringStreamer.writeStringArray: int length, then each element with a presence flag */
	public static final byte STRING_ARRAY = 11;
	/** int length, then each element as a value */
	public static final byte OBJECT_ARRAY = 12;
	/** int size, then each element as a value; any List, read back as a Vector */
	public static final byte VECTOR = 13;
	/** as DictionaryStreamer.writeDictionary; read back as a Hashtable */
	public static final byte DICTIONARY = 14;
	/** UTF class name, then the object's writeObject; read by a new instance's readObject */
	public static final byte EXTERNALIZABLE = 15;

	/**
	 * Writes the value with its type tag. An Externalizable is written as itself even when it is
	 * also a Dictionary.
	 * 
	 * @throws IOException
	 *             also for a value of a type without a tag
	 */
	public static void writeValue(DataOutputStream out, Object value) throws IOException {
		if (value == null) {
			out.writeByte(NULL);
		} else if (value instanceof String) {
			out.writeByte(STRING);
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Long) {
			out.writeByte(LONG);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort(((Short) value).shortValue());
		} else if (value instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte(((Byte) value).byteValue());
		} else if (value instanceof Character) {
			out.writeByte(CHARACTER);
			out.writeChar(((Character) value).charValue());
		} else if (value instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat(((Float) value).floatValue());
		} else if (value instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble(((Double) value).doubleValue());
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			out.writeByte(BYTE_ARRAY);
			out.writeInt(bytes.length);
			out.write(bytes);
		} else if (value instanceof String[]) {
			out.writeByte(STRING_ARRAY);
			StringStreamer.writeStringArray(out, (String[]) value);
		} else if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			out.writeByte(OBJECT_ARRAY);
			out.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				writeValue(out, array[i]);
			}
		} else if (value instanceof List) {
			List list = (List) value;
			out.writeByte(VECTOR);
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				writeValue(out, list.get(i));
			}
		} else if (value instanceof Externalizable) {
			out.writeByte(EXTERNALIZABLE);
			out.writeUTF(value.getClass().getName());
			try {
				((Externalizable) value).writeObject(out);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("Can't write " + value.getClass().getName() + ": " + e);
			}
		} else if (value instanceof Dictionary) {
			out.writeByte(DICTIONARY);
			DictionaryStreamer.writeDictionary(out, (Dictionary) value);
		} else {
			throw new IOException("Unsupported value type: " + value.getClass().getName());
		}
	}

	/**
	 * Reads one value written by writeValue.
	 * 
	 * @throws IOException
	 *             also for an unknown tag or an Externalizable class that can't be created
	 */
	public static Object readValue(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
			case NULL :
				return null;
			case STRING :
				return in.readUTF();
			case INTEGER :
				return Integer.valueOf(in.readInt());
			case LONG :
				return Long.valueOf(in.readLong());
			case BOOLEAN :
				return Boolean.valueOf(in.readBoolean());
			case SHORT :
				return Short.valueOf(in.readShort());
			case BYTE :
				return Byte.valueOf(in.readByte());
			case CHARACTER :
				return Character.valueOf(in.readChar());
			case FLOAT :
				return Float.valueOf(in.readFloat());
			case DOUBLE :
				return Double.valueOf(in.readDouble());
			case BYTE_ARRAY : {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				return bytes;
			}
			case STRING_ARRAY :
				return StringStreamer.readStringArray(in);
			case OBJECT_ARRAY : {
				Object[] array = new Object[in.readInt()];
				for (int i = 0; i < array.length; i++) {
					array[i] = readValue(in);
				}
				return array;
			}
			case VECTOR : {
				int size = in.readInt();
				Vector vector = new Vector();
				for (int i = 0; i < size; i++) {
					vector.addElement(readValue(in));
				}
				return vector;
			}
			case DICTIONARY :
				return DictionaryStreamer.readDictionary(in, new Hashtable());
			case EXTERNALIZABLE : {
				String className = in.readUTF();
				Externalizable value;
				try {
					Class type = Class.forName(className, false, ObjectStreamer.class.getClassLoader());
					if (!Externalizable.class.isAssignableFrom(type)) {
						throw new IOException("Not an Externalizable class: " + className);
					}
					value = (Externalizable) type.newInstance();
				} catch (Exception e) {
					throw new IOException("Can't create instance of " + className + ": " + e);
				}
				try {
					value.readObject(in);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException("Can't read " + className + ": " + e);
				}
				return value;
			}
			default :
				throw new IOException("Unknown value type tag: " + tag);
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 * 
	 * @throws IllegalStateException
	 *             if the stream can't be read
	 */
	public static byte[] toByteArray(InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			try {
				int read;
				while ((read = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Error encountered while reading stream: " + e.getMessage());
		}
		return bytes.toByteArray();
	}
}

/*
 * Serializes method arguments and results to a DataOutputStream and reads them back from a
 * DataInputStream, guided by the declared Class of each value. writeObject and readObject are the
 * entry points. Primitives go out raw. Other values get a one-byte header, plus the class name
 * when the runtime class differs from a non-final declared type, and writeGenericObject then
 * dispatches to the primitive, array or non-primitive writers. Each writer has a reader that
 * consumes the same bytes in the same order, so both sides must pass the same declared type, and
 * named classes are resolved by loadClass and checked against that type before the body is read.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;

/**
 * This class is used to serialize objects and arrays based on their signature
 * (based on the java.lang.Class which describes them). The real type of an object
 * is sent only when it differs from the declared one.
 */
class PMPData {

	//Flags
	static final int NULL            = 0;
	static final int NOT_NULL        = 1; 
	/**
	 * Header bytes for non-primitive values. NULL equals NULL_OBJECT and NOT_NULL equals
	 * IMPLICIT_TYPE, which is why writeGenericArray can mark a null element with NULL and a
	 * present one with IMPLICIT_TYPE, and readGenericArray can test both against NULL.
	 */
	static final int NULL_OBJECT     = 0;
	static final int IMPLICIT_TYPE   = 1;
	static final int EXPLICIT_TYPE   = 2;
	static final int STREAM          = 3;
	static final int REFERENCE       = 4;
	static final int ENUMERATOR      = 5;

	/**
	 * Writes an object. Accepts data that strictly specifies the type which is sent.
	 * 
	 * @param out the DataOutputStream
	 * @param object the object which is sent
	 * @param type the type which strictly defines the object.
	 * @throws Exception if some necessary components are missing.
	 */
	public static void writeObject(DataOutputStream out, Object object, Class type) throws Exception {
		// Primitive values carry no header, because the reader knows their width from the declared
		// type alone. The boxed object must be non-null, since writePrimitive unboxes it.
		if (type.isPrimitive()) {
			writePrimitive(out, object, type);
		} else {
			if (object == null) {
				out.write(NULL_OBJECT);
			} else {
				//When the object is of another class than the declared type, the name of its
				// real class is sent so the other side is able to deserialize it.
				if (isFinalClass(type) || object.getClass() == type) {
					//Here the type is known both in the server and in the client.
					out.write(IMPLICIT_TYPE);
				} else {
					//In this case we send the real type of the object which is always subclass or other class
					// which can be serialized this way
					out.write(EXPLICIT_TYPE);
					// Example: declared type Number holding Integer 7 writes EXPLICIT_TYPE (1
					// byte), a 2-byte length of 17, the 17 bytes of java.lang.Integer and a 4-byte
					// int, 24 bytes in all. With declared type Integer, which is final, it writes
					// only 1 + 4 = 5 bytes.
					writeAsciiString(out, object.getClass().getName());
				}
				// The body format comes from the runtime class, so in the EXPLICIT_TYPE case it
				// matches the class name just sent and the reader decodes it with that class.
				writeGenericObject(out, object);
			}
		}
	}

	/**
	 * Picks the body format from the runtime class and writes no header of its own; the caller has
	 * already written it. Arrays go to writeArray with their own class as the declared type, so a
	 * non-final array writes IMPLICIT_TYPE there.
	 */
	public static void writeGenericObject(DataOutputStream out, Object object) throws Exception {
		Class type = object.getClass();

		if (type.isPrimitive()) {
			writePrimitive(out, object, type);
		} else if (type.isArray()) {
			writeArray(out, object, type);
		} else {
			writeNonPrimitive(out, object, type);
		}
	}

	/**
	 * Writes the value in DataOutput's big-endian form for the given primitive class. The argument
	 * must be the matching wrapper, or the cast throws ClassCastException.
	 */
	public static void writePrimitive(DataOutputStream out, Object argument, Class argType) throws IOException {
 		if (argType == int.class) {
 			out.writeInt(((Integer) argument).intValue());
 		} else if (argType == boolean.class) {
 			out.writeBoolean(((Boolean) argument).booleanValue());
 		} else if (argType == long.class) {
 			out.writeLong(((Long) argument).longValue());
 		} else if (argType == byte.class) {
 			out.writeByte(((Byte) argument).byteValue());
 		} else if (argType == short.class) {
 			out.writeShort(((Short) argument).shortValue());
 		} else if (argType == char.class) {
 			out.writeChar(((Character) argument).charValue());
 		} else if (argType == float.class) {
 			out.writeFloat(((Float) argument).floatValue());
 		} else if (argType == double.class) {
 			out.writeDouble(((Double) argument).doubleValue());
 		}
	}
	
	/**
	 * Wrapper types are written exactly like their primitives, with no null marker, so the
	 * argument must be non-null. Strings use writeUTF's 2-byte length and modified UTF-8, which
	 * throws UTFDataFormatException past 65535 encoded bytes.
	 */
	public static void writeNonPrimitive(DataOutputStream out, Object argument, Class argType) throws Exception {
 		if (argType == String.class) {
 			out.writeUTF((String) argument);
 		} else if (argType == Integer.class) {
 			out.writeInt(((Integer) argument).intValue());
 		} else if (argType == Boolean.class) {
 			out.writeBoolean(((Boolean) argument).booleanValue());
 		} else if (argType == Long.class) {
 			out.writeLong(((Long) argument).longValue());
 		} else if (argType == Byte.class) {
 			out.writeByte(((Byte) argument).byteValue());
 		} else if (argType == Short.class) {
 			out.writeShort(((Short) argument).shortValue());
 		} else if (argType == Character.class) {
 			out.writeChar(((Character) argument).charValue());
 		} else if (argType == Float.class) {
 			out.writeFloat(((Float) argument).floatValue());
 		} else if (argType == Double.class) {
 			out.writeDouble(((Double) argument).doubleValue());
 		} else if (Externalizable.class.isAssignableFrom(argType)) {
    		((Externalizable) argument).writeObject(out);
    	} else {
    		// Fallback to Java serialization. A new ObjectOutputStream writes its own stream
    		// header on every call, and flush pushes its buffered block data into out before
    		// anything later is written.
    		ObjectOutputStream oos = new ObjectOutputStream(out);
    		oos.writeObject(argument);
    		oos.flush();
    	}
	}

	/**
	 * Layout is a 4-byte element count followed by each element in DataOutput form. Example:
	 * int[]{1, 2} takes 4 + 2*4 = 12 bytes. Byte arrays are copied in a single write call.
	 */
	public static void writePrimitiveArray(DataOutputStream out, Object object, Class type) throws IOException {
 		Class elementType = type.getComponentType();
		int size = Array.getLength(object);
		out.writeInt(size);

		if (elementType == byte.class) {
			out.write((byte[]) object);
		} else if (elementType == int.class) {
			int[] iarr = (int[]) object;
			for (int i = 0; i < size; i++) {
				out.writeInt(iarr[i]);
			}
		} else if (elementType == long.class) {
			long[] larr = (long[]) object;
			for (int i = 0; i < size; i++) {
				out.writeLong(larr[i]);
			}
		} else if (elementType == boolean.class) {
			boolean[] zarr = (boolean[]) object;
			for (int i = 0; i < size; i++) {
				out.writeBoolean(zarr[i]);
			}
		} else if (elementType == float.class) {
			float[] farr = (float[]) object;
			for (int i = 0; i < size; i++) {
				out.writeFloat(farr[i]);
			}
		} else if (elementType == double.class) {
			double[] darr = (double[]) object;
			for (int i = 0; i < size; i++) {
				out.writeDouble(darr[i]);
			}
		} else if (elementType == short.class) {
			short[] sarr = (short[]) object;
			for (int i = 0; i < size; i++) {
				out.writeShort(sarr[i]);
			}
		} else if (elementType == char.class) {
			char[] carr = (char[]) object;
			for (int i = 0; i < size; i++) {
				out.writeChar(carr[i]);
			}
		}
	}
	
	/**
	 * Handles arrays whose element type is final, so no per-element class name is needed, and each
	 * element is preceded by NULL or NOT_NULL. Example: Integer[]{5, null} writes count 2, then 1
	 * and the int 5, then 0, 10 bytes in total.
	 */
	private static void writeFinalArray(DataOutputStream out, Object object, Class type) throws Exception {
		Class elementType  = type.getComponentType();
		int size = Array.getLength(object);
		out.writeInt(size);

		if (elementType == String.class) {
			String[] sarr = (String[]) object;
			for (int i = 0; i < size; i++) {
				if (sarr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeUTF(sarr[i]);
				}
			}
		} else if (elementType == Byte.class) {
			Byte[] barr = (Byte[]) object;
			for (int i = 0; i < size; i++) {
				if (barr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeByte(barr[i].byteValue());
				}
			}
		} else if (elementType == Integer.class) {
			Integer[] iarr = (Integer[]) object;
			for (int i = 0; i < size; i++) {
				if (iarr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeInt(iarr[i].intValue());
				}
			}
		} else if (elementType == Long.class) {
			Long[] larr = (Long[]) object;
			for (int i = 0; i < size; i++) {
				if (larr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeLong(larr[i].longValue());
				}
			}
		} else if (elementType == Boolean.class) {
			Boolean[] zarr = (Boolean[]) object;
			for (int i = 0; i < size; i++) {
				if (zarr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeBoolean(zarr[i].booleanValue());
				}
			}
		} else if (elementType == Float.class) {
			Float[] farr = (Float[]) object;
			for (int i = 0; i < size; i++) {
				if (farr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeFloat(farr[i].floatValue());
				}
			}
		} else if (elementType == Double.class) {
			Double[] darr = (Double[]) object;
			for (int i = 0; i < size; i++) {
				if (darr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeDouble(darr[i].doubleValue());
				}
			}
		} else if (elementType == Short.class) {
			Short[] sarr = (Short[]) object;
			for (int i = 0; i < size; i++) {
				if (sarr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeShort(sarr[i].shortValue());
				}
			}
		} else if (elementType == Character.class) {
			Character[] carr = (Character[]) object;
			for (int i = 0; i < size; i++) {
				if (carr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					out.writeChar(carr[i].charValue());
				}
			}
		} else if (Externalizable.class.isAssignableFrom(elementType)) {
			Externalizable[] earr = (Externalizable[]) object;
			for (int i = 0; i < size; i++) {
				if (earr[i] == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
			    	// Only the bytes the element's own writeObject produces follow the marker;
			    	// readFinalArray recreates the element through elementType.newInstance.
			    	earr[i].writeObject(out);
				}
			}
		} else {
    		// Final element types not listed above go through one ObjectOutputStream for the whole
    		// array, written after the count that was already sent.
    		ObjectOutputStream oos = new ObjectOutputStream(out);
    		oos.writeObject(object);
    		oos.flush();
		}
	}

	/**
	 * Each element gets NULL, IMPLICIT_TYPE when its class equals the array's component type, or
	 * EXPLICIT_TYPE plus its class name, followed by its body from writeGenericObject. Example: an
	 * Object[] holding a String writes EXPLICIT_TYPE, java.lang.String, then the UTF string.
	 */
	private static void writeGenericArray(DataOutputStream out, Object array) throws Exception {
		Class elementType = array.getClass().getComponentType();
		int size = Array.getLength(array);
		out.writeInt(size);
		
		for (int i = 0; i < size; i++) {
			Object element = Array.get(array, i);
			
			if (element == null) {
				out.write(NULL);
			} else {
				if (elementType == element.getClass()) {
					out.write(IMPLICIT_TYPE);
				} else {
					out.write(EXPLICIT_TYPE);
					writeAsciiString(out, element.getClass().getName());
				}
				
				writeGenericObject(out, element);
			}
		}
	}
	
	/**
	 * Check order matters. Arrays of arrays are caught before isFinalClass, which would otherwise
	 * treat String[][] as final and send it to writeFinalArray.
	 */
	public static void writeArray(DataOutputStream out, Object array, Class type) throws Exception {
		Class elementType = type.getComponentType();
		
		if (elementType.isPrimitive()) {
			writePrimitiveArray(out, array, type);
		} else if (elementType.isArray()) {
			// Nested arrays: the count, then NULL or NOT_NULL per element, recursing with the
			// declared element type so that each level picks its own format.
			int size = Array.getLength(array);
			out.writeInt(size);
			
			for (int i = 0; i < size; i++) {
				Object el = Array.get(array, i);
				if (el == null) {
					out.write(NULL);
				} else {
					out.write(NOT_NULL);
					writeArray(out, el, elementType);
				}
			}
		} else if (isFinalClass(elementType)) {
			writeFinalArray(out, array, type);
		} else {
			// For a non-final element type, a header says whether the runtime array class is the
			// declared one. Example: a Number[] passed as Object[] sends EXPLICIT_TYPE and
			// [Ljava.lang.Number;.
			if (type == array.getClass()) {
				out.write(IMPLICIT_TYPE);
			} else {
				out.write(EXPLICIT_TYPE);
				writeAsciiString(out, array.getClass().getName());
			}
			writeGenericArray(out, array);
		}
	}
	
	/**
	 * Mirror of writeObject. Primitives are read raw, and otherwise the header byte selects null,
	 * the declared type or a named class. A named class is loaded without initialisation and must
	 * be assignable to the declared type, or an IOException is thrown before its body is read. Any
	 * other header value, including -1 at end of stream, reaches the IOException at the bottom.
	 */
	public static Object readObject(DataInputStream in, Class type, ClassLoader loader) throws Exception {
		if (type.isPrimitive()) {
			return readPrimitive(in, type);
		} else {
			int objectType = in.read();
			if (objectType == NULL_OBJECT) {
				return null;
			} else if (objectType == IMPLICIT_TYPE) {
				return readGenericObject(in, type, loader);
			} else if (objectType == EXPLICIT_TYPE) {
				String className = readAsciiString(in);
				Class clazz = loadClass(loader, className);
				if (!type.isAssignableFrom(clazz)) {
					throw new IOException("Unexpected type: " + className);
				}
				return readGenericObject(in, clazz, loader);
			}
		}
		
		throw new IOException("Uknown object flag.");
	}
	
	/**
	 * Dispatches on the type chosen by readObject or readGenericArray and reads no header itself,
	 * matching writeGenericObject.
	 */
	public static Object readGenericObject(DataInputStream in, Class type, ClassLoader loader) throws Exception {
		if (type.isPrimitive()) {
			return readPrimitive(in, type);
		} else if (type.isArray()) {
			return readArray(in, type, loader);
		} else {
			return readNonPrimitive(in, type);
		}
	}
	
    /**
     * Returns the boxed value, consuming exactly the primitive's width: 4 bytes for int, 1 for
     * boolean and byte, 8 for long and double.
     */
    public static Object readPrimitive(DataInputStream in, Class type) throws Exception {
		if (type == int.class) {
			return new Integer(in.readInt());
		} else if (type == boolean.class) {
			return new Boolean(in.readBoolean());
		} else if (type == long.class) {
			return new Long(in.readLong());
		} else if (type == byte.class) {
			return new Byte(in.readByte());
		} else if (type == short.class) {
			return new Short(in.readShort());
		} else if (type == char.class) {
			return new Character(in.readChar());
		} else if (type == float.class) {
			return new Float(in.readFloat());
		} else if (type == double.class) {
			return new Double(in.readDouble());
		} 

		throw new IOException("Assert exception: Unknown primitive type: " + type);
	}
 
    /**
     * Mirror of writeNonPrimitive, selected by the declared or named type rather than by anything
     * in the bytes. Externalizable types are created with newInstance, so they need an accessible
     * no-argument constructor, and then fill themselves from the stream.
     */
    public static Object readNonPrimitive(DataInputStream in, Class type) throws Exception {
   		if (type == String.class) {
   			return in.readUTF();
   		} else if (type == Integer.class ) {
   			return new Integer(in.readInt());
   		} else if (type == Boolean.class) { 
   			return new Boolean(in.readBoolean());
   		} else if (type == Long.class) {
   			return new Long(in.readLong());
   		} else if (type == Byte.class) {
   			return new Byte(in.readByte());
   		} else if (type == Short.class) {
   			return new Short(in.readShort());
   		} else if (type == Character.class) {
   			return new Character(in.readChar());
   		} else if (type == Float.class) {
   			return new Float(in.readFloat());
   		} else if (type == Double.class) {
   			return new Double(in.readDouble());
   		} else if (Externalizable.class.isAssignableFrom(type)) {	    		
   	   		Externalizable result = (Externalizable) type.newInstance();
   	   		result.readObject(in);
   	   		return result;
   	    } else {
    		// Counterpart of the ObjectOutputStream fallback; each writer instance produced its
    		// own stream header, which this fresh reader consumes.
    		ObjectInputStream ois = new FilteredObjectInputStream(in);
    		return ois.readObject();
    	}
	}

	/**
	 * The 4-byte count read from the stream sizes the array directly, and a negative count raises
	 * NegativeArraySizeException. readFully blocks until every byte arrives or throws
	 * EOFException.
	 */
	public static Object readPrimitiveArray(DataInputStream in, Class type) throws Exception {
	    Class elementType = type.getComponentType();
		int size = in.readInt();
		
		if (elementType == byte.class) {
			byte[] barr = new byte[size];
			in.readFully(barr);
			return barr;
		} else if (elementType == int.class) {
			int[] iarr = new int[size];
			for (int i = 0; i < size; i++) {
				iarr[i] = in.readInt();
			}
			return iarr;
		} else if (elementType == long.class) {
			long[] larr = new long[size];
			for (int i = 0; i < size; i++) {
				larr[i] = in.readLong();
			}
			return larr;
		} else if (elementType == boolean.class) {
			boolean[] zarr = new boolean[size];
			for (int i = 0; i < size; i++) {
				zarr[i] = in.readBoolean();
			}
			return zarr;
		} else if (elementType == float.class) {
			float[] farr = new float[size];
			for (int i = 0; i < size; i++) {
				farr[i] = in.readFloat();
			}
			return farr;
		} else if (elementType == double.class) {
			double[] darr = new double[size];
			for (int i = 0; i < size; i++) {
				darr[i] = in.readDouble();
			}
			return darr;
		} else if (elementType == short.class) {
			short[] sarr = new short[size];
			for (int i = 0; i < size; i++) {
				sarr[i] = in.readShort();
			}
			return sarr;
		} else if (elementType == char.class) {
			char[] carr = new char[size];
			for (int i = 0; i < size; i++) {
				carr[i] = in.readChar();
			}
			return carr;
		}
		throw new IOException("Assert exception: Unknown primitive array: " + type);
	}

	/**
	 * Mirror of writeFinalArray. Only the byte value NULL means absent; any other marker byte is
	 * treated as NOT_NULL and the value is read.
	 */
	private static Object readFinalArray(DataInputStream in, Class type) throws Exception {
		Class elementType  = type.getComponentType();
		int size = in.readInt();

		if (elementType == String.class) {
			String[] sarr = new String[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					sarr[i] = null;
				} else {
					sarr[i] = in.readUTF();
				}
			}
			return sarr;
		} else if (elementType == Byte.class) {
			Byte[] barr = new Byte[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					barr[i] = null;
				} else {
					barr[i] = new Byte(in.readByte());
				}
			}
			return barr;
		} else if (elementType == Integer.class) {
			Integer[] iarr = new Integer[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					iarr[i] = null;
				} else {
					iarr[i] = new Integer(in.readInt());
				}
			}
			return iarr;
		} else if (elementType == Long.class) {
			Long[] larr = new Long[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					larr[i] = null;
				} else {
					larr[i] = new Long(in.readLong());
				}
			}
			return larr;
		} else if (elementType == Boolean.class) {
			Boolean[] zarr = new Boolean[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					zarr[i] = null;
				} else {
					zarr[i] = new Boolean(in.readBoolean());
				}
			}
			return zarr;
		} else if (elementType == Float.class) {
			Float[] farr = new Float[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					farr[i] = null;
				} else {
					farr[i] = new Float(in.readFloat());
				}
			}
			return farr;
		} else if (elementType == Double.class) {
			Double[] darr = new Double[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					darr[i] = null;
				} else {
					darr[i] = new Double(in.readDouble());
				}
			}
			return darr;
		} else if (elementType == Short.class) {
			Short[] sarr = new Short[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					sarr[i] = null;
				} else {
					sarr[i] = new Short(in.readShort());
				}
			}
			return sarr;
		} else if (elementType == Character.class) {
			Character[] carr = new Character[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					carr[i] = null;
				} else {
					carr[i] = new Character(in.readChar());
				}
			}
			return carr;
		} else if (Externalizable.class.isAssignableFrom(elementType)) {
			Externalizable[] earr = new Externalizable[size];
			for (int i = 0; i < size; i++) {
				if (in.read() == NULL) {
					earr[i] = null;
				} else {
		    		Externalizable extern = (Externalizable) elementType.newInstance();
		    		extern.readObject(in);
		    		earr[i] = extern;
				}
			}
			return earr;
		} else {
    		// Mirrors the writeFinalArray fallback: the count was already consumed above, and the
    		// array itself comes from Java serialization.
    		ObjectInputStream ois = new FilteredObjectInputStream(in);
    		return ois.readObject();
		}
	}

	/**
	 * Builds an array of the given type's component type and fills it slot by slot. Markers other
	 * than NULL and IMPLICIT_TYPE are treated as EXPLICIT_TYPE, so a class name is expected next.
	 */
	private static Object readGenericArray(DataInputStream in, Class type, ClassLoader loader) throws Exception {
		Class elementType = type.getComponentType();
		int size = in.readInt();
		
		Object result = Array.newInstance(elementType, size);
		for (int i = 0; i < size; i++) {
			int elType = in.read();
			
			if (elType == NULL) {
				Array.set(result, i, null);
			} else if (elType == IMPLICIT_TYPE) {
				// readArray routes primitive and array component types elsewhere, so the component
				// here is neither. readNonPrimitive therefore reads the same body that
				// writeGenericObject wrote.
				Array.set(result, i, readNonPrimitive(in, elementType));
			} else {
				String className = readAsciiString(in);
				Class clazz = loadClass(loader, className);
				// The check is against the component type. For example, java.lang.String is
				// accepted inside an Object[], but rejected inside a Number[].
				if (!elementType.isAssignableFrom(clazz)) {
					throw new IOException("Unexpected type: " + className);
				}
			    Array.set(result, i, readGenericObject(in, clazz, loader));
			}
		}
		return result;
	}

	/**
	 * Mirror of writeArray, with the same order of checks so that each branch reads what the
	 * matching writer branch produced.
	 */
	public static Object readArray(DataInputStream in, Class type, ClassLoader loader) throws Exception {
	    Class elementType = type.getComponentType();
		
		if (elementType.isPrimitive()) {
			return readPrimitiveArray(in, type);
		} else if (elementType.isArray()) {
			int size = in.readInt();
			Object result = Array.newInstance(elementType, size);
			
			for (int i = 0; i < size; i++) {
				int elType = in.read();
				if (elType == NULL) {
					Array.set(result, i, null);
				} else {
					Array.set(result, i, readArray(in, elementType, loader));
				}
			}
			
			return result;
		} else if (isFinalClass(elementType)) {
			return readFinalArray(in, type);
		} else {
			// Reads the header written by writeArray. For EXPLICIT_TYPE, the named array class
			// must be assignable to the declared type, and its own component type then drives
			// readGenericArray.
			if (in.read() == IMPLICIT_TYPE) {
				return readGenericArray(in, type, loader);
			}
			String className = readAsciiString(in);
			Class clazz = loadClass(loader, className);
			if (!type.isAssignableFrom(clazz)) {
				throw new IOException("Unexpected type: " + className);
			}
		    return readGenericArray(in, clazz, loader);		
		}
	}

	/**
	 * An array counts as final when its innermost component does; String[][] recurses down to
	 * String, which is final. Class.getModifiers reports primitive classes as final, so int and
	 * int[] also count as final.
	 */
	public static boolean isFinalClass(Class clazz) {
	    return clazz.isArray() ? 
 	        isFinalClass(clazz.getComponentType()) 
	            : Modifier.isFinal(clazz.getModifiers());
	}
	
	/**
	 * Each char is written as its low 8 bits after a 2-byte length, so names must be ASCII to read
	 * back unchanged. readAsciiString reads the length as unsigned, 0 to 65535.
	 */
	public static void writeAsciiString(DataOutputStream out, String string) throws Exception {
		out.writeShort(string.length());
		out.writeBytes(string);
	}

	public static String readAsciiString(DataInputStream in) throws Exception {
		int len = in.readUnsignedShort();
		byte[] buff = new byte[len];
		in.readFully(buff);
		// Bytes are decoded with the platform default charset, which gives back the written
		// characters for ASCII names.
		return new String(buff);
	}

	/**
	 * Classes are loaded without running static initialisers. A null loader falls back to the
	 * loader that loaded PMPData.
	 */
	public static Class loadClass(ClassLoader loader, String className) throws Exception {
		if (loader != null) {
			return Class.forName(
				className, 
				false, 
				loader);
		}
		
		return Class.forName(className, false, PMPData.class.getClassLoader());
	}

    /**
     * Copies the stream in 2048-byte chunks until read returns -1. No length prefix is written,
     * and neither stream is closed.
     */
    public static void writeInputStream(DataOutputStream out, InputStream stream) throws IOException {
    	byte[] buff = new byte[2048];
  		int n;

  		while((n = stream.read(buff)) != -1) {
  			out.write(buff, 0, n);
  		}
    }
    
}

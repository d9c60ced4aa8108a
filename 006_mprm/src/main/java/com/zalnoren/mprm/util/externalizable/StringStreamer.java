package com.zalnoren.mprm.util.externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The class is used to write string array in a {@link java.io.OutputStream}.
 * 
 * 
 * 
 */
public class StringStreamer {

    /**
     * Method writes string in a given {@link java.io.OutputStream}.
     * 
     * @param out
     *            to write string to.
     * @param str
     *            to be written.
     * @throws IOException
     */
    public static void writeString(OutputStream out, String str)
            throws IOException {
        DataOutput dataOut = (out instanceof DataOutputStream)
                ? (DataOutput) out
                : new DataOutputStream(out);
        writeString(dataOut, str);
    }

    /**
     * Method writes string in a given {@link java.io.DataOutput}.
     */
    private static void writeString(DataOutput out, String str)
            throws IOException {
        // A presence flag precedes each string so null survives the round trip. writeUTF limits
        // the text to 65535 encoded bytes.
        if (str != null) {
            out.writeBoolean(true);
            out.writeUTF(str);
        } else {
            out.writeBoolean(false);
        }
    }

    /**
     * Method reads string from a given {@link java.io.InputStream}.
     * 
     * @param in
     *            stream to read string from.
     * @return string read from input stream.
     * @throws IOException
     */
    public static String readString(InputStream in) throws IOException {
        DataInput dataIn = (in instanceof DataInputStream)
                ? (DataInput) in
                : new DataInputStream(in);
        return readString(dataIn);
    }

    /**
     * Method reads string from a given {@link java.io.DataInput}.
     */
    private static String readString(DataInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /**
     * Method writes string array in a given {@link java.io.OutputStream}.
     * 
     * @param out
     *            stream to write array to.
     * @param sArray
     *            array to be written.
     * @throws IOException
     */
    public static void writeStringArray(OutputStream out, String[] sArray)
            throws IOException {
        DataOutput dataOut = (out instanceof DataOutputStream)
                ? (DataOutput) out
                : new DataOutputStream(out);
        if (sArray != null) {
            // The length goes before the elements. -1 marks a null array and 0 an empty one.
            dataOut.writeInt(sArray.length);
            for (int i = 0; i < sArray.length; i++) {
                writeString(dataOut, sArray[i]);
            }
        } else {
            dataOut.writeInt(-1);
        }
    }

    /**
     * Method reads string array from a given {@link java.io.InputStream}.
     * 
     * @param in
     *            stream to read string array from.
     * @return string array read from input stream.
     * @throws IOException
     */
    public static String[] readStringArray(InputStream in) throws IOException {
        DataInput dataIn = (in instanceof DataInputStream)
                ? (DataInput) in
                : new DataInputStream(in);

        final int arrayLength = dataIn.readInt();
        if (arrayLength == -1) {
            return null;
        }
        // -1 is reserved for null, so any other negative length is corrupt.
        if (arrayLength < 0) {
            throw new IOException("Invalid string array length: " + arrayLength);
        }

        // The list is not presized from the stream's length. A corrupt large count then fails at
        // end of data instead of allocating that many slots up front.
        final ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < arrayLength; i++) {
            strings.add(readString(dataIn));
        }
        return strings.toArray(new String[strings.size()]);
    }

    protected static final byte EMPTY_BYTE_ARRAY[] = new byte[0];

    /**
     * Method creates array of bytes from a given string array.
     * 
     * @param strings
     *            array to write to stream.
     * @return array of bytes.
     */
    public static byte[] stringArrayToBytes(String[] strings) {
        // Null gives zero bytes, not the -1 marker, and bytesToStringArray turns those bytes into
        // an empty array.
        if (strings == null) {
            return EMPTY_BYTE_ARRAY;
        }
        final ByteArrayOutputStream buff = new ByteArrayOutputStream();
        try {
            writeStringArray(buff, strings);
            return buff.toByteArray();
        } catch (IOException io_exc) {
            return EMPTY_BYTE_ARRAY;
        } finally {
            try {
                buff.close();
            } catch (IOException io_exc) {
                // nothing to do..
            }
        }
    }

    protected static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Method creates string array from a given array of bytes.
     * 
     * @param bytes
     *            array to be converted to string array.
     * @return parsed string array.
     */
    public static String[] bytesToStringArray(byte[] bytes) {
        // Null bytes and read failures give an empty array, so truncated data looks like an empty
        // one. Bytes that start with -1 give null.
        if (bytes == null) {
            return EMPTY_STRING_ARRAY;
        }
        final InputStream in = new ByteArrayInputStream(bytes);
        try {
            return readStringArray(in);
        } catch (IOException io_exc) {
            return EMPTY_STRING_ARRAY;
        } finally {
            try {
                in.close();
            } catch (IOException io_exc) {
                // nothing to do..
            }
        }
    }

}

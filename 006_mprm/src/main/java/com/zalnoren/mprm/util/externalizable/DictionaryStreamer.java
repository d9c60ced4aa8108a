package com.zalnoren.mprm.util.externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Util class for manual writing/reading of dictionary objects in/from the
 * stream
 * 
 */
public class DictionaryStreamer {

    /**
     * Writes the dictionary to the stream. A null dictionary is written as
     * size -1.
     * 
     * @param out
     *            the stream to write to
     * @param props
     *            the dictionary that should be written in the stream
     * @throws IOException
     */
    public static void writeDictionary(OutputStream out, Dictionary props)
            throws IOException {

        // An existing DataOutputStream is used directly. Any other stream gets a wrapper for the
        // typed writes.
        final DataOutputStream dataOut = (out instanceof DataOutputStream) ? (DataOutputStream) out
                : new DataOutputStream(out);

        // Size -1 marks a null dictionary. An empty one writes 0 and no entries.
        if (props == null) {
            dataOut.writeInt(-1);
            return;
        }

        // Readers loop exactly this many times, so this count must match the entries written
        // below.
        dataOut.writeInt(props.size());

        Object key;

        for (Enumeration e = props.keys(); e.hasMoreElements();) {
            key = e.nextElement();

            // Keys are stored as their toString text and read back as Strings. writeUTF throws
            // UTFDataFormatException for text over 65535 encoded bytes.
            dataOut.writeUTF(key.toString());
            ObjectStreamer.writeValue(dataOut, props.get(key));
        }

    }

    /**
     * Reads a dictionary from the stream into the specified dictionary.
     * 
     * @param in
     *            the stream to read from
     * @param targetDictionary
     *            the dictionary the specified content should be added
     * @return the targetDictionary param
     * @throws IOException
     */
    public static Dictionary readDictionary(InputStream in,
            Dictionary targetDictionary) throws IOException {
        final DataInputStream dataIn = (in instanceof DataInputStream) ? (DataInputStream) in
                : new DataInputStream(in);

        final int size = dataIn.readInt();

        // For -1 the target is left untouched and null is returned. Any other negative size reads
        // no entries and returns the target unchanged.
        if (size == -1) {
            return null;
        }

        fillDictionary(dataIn, size, targetDictionary);

        return targetDictionary;
    }

    /**
     * Creates an instance from the specified dictionary class, reads a
     * dictionary from the specified stream and adds the content to a new
     * instance that is returned as a result.
     * 
     * @param in
     *            the stream to read from
     * @param dictionaryClass
     *            the type of the dictionary to be created
     * @return the dictionary created
     * @throws IOException
     */
    public static Dictionary readDictionary(InputStream in, Class dictionaryClass)
            throws IOException {
        final DataInputStream dataIn = (in instanceof DataInputStream) ? (DataInputStream) in
                : new DataInputStream(in);

        final int size = dataIn.readInt();

        if (size == -1) {
            return null;
        }

        Dictionary result;

        try {
            // Needs an accessible no-argument constructor. Any failure becomes an IOException
            // after the size has already been consumed from the stream.
            result = (Dictionary) dictionaryClass.newInstance();
        } catch (Exception exc) {
            throw new IOException("Can't create instance of "
                    + dictionaryClass + ": " + exc);
        }

        fillDictionary(dataIn, size, result);

        return result;
    }

    private static void fillDictionary(DataInputStream dataIn, int size,
            Dictionary dict) throws IOException {
        String key;
        Object val;

        for (int i = 0; i < size; i++) {
            key = dataIn.readUTF();
            val = ObjectStreamer.readValue(dataIn);
            // Dictionary.put rejects null values. Such an entry is still read but then dropped, so
            // the result can hold fewer entries than size.
            if (val != null) {
                dict.put(key, val);
            }
        }
    }

    private static final byte EMPTY_BYTE_ARRAY[] = new byte[0];

    /**
     * Writes a dictionary to a byte array using the #writeDictionary method
     * 
     * @param props
     *            the dictionary to be written
     * @return the byte array repesenting the specified dictionary
     */
    public static byte[] dictToBytes(Dictionary props) {
        // Null gives zero bytes, not the -1 marker. bytesToDict then hits end of data and returns
        // an empty Hashtable.
        if (props == null) {
            return EMPTY_BYTE_ARRAY;
        }

        final ByteArrayOutputStream buff = new ByteArrayOutputStream();

        try {
            writeDictionary(buff, props);
            buff.flush();

            return buff.toByteArray();
        } catch (IOException io_exc) {
            return EMPTY_BYTE_ARRAY;
        } finally {
            try {
                buff.close();
            } catch (Throwable error) {
            }
        }
    }

    /**
     * Reads the bytes from the byte array into a dictionary
     * 
     * @param bytes
     *            the bytes to be read
     * @return the dictionary read from the byte array
     */
    public static Dictionary bytesToDict(byte[] bytes) {
        // Null bytes and read failures give an empty Hashtable, but bytes that start with the -1
        // marker give null.
        final Hashtable result = new Hashtable();

        if (bytes == null) {
            return result;
        }

        final InputStream in = new ByteArrayInputStream(bytes);

        try {
            return DictionaryStreamer.readDictionary(in, result);
        } catch (IOException io_exc) {
            // Entries read before the failure are discarded.
            result.clear();
            return result;
        }
    }

}

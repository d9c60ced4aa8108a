/*
 * Holds a byte array value with a change flag and streams both as a flag int, a length int and the
 * raw bytes. readObject must consume exactly what writeObject produced. A length of -1 stands for
 * a null value, so null and empty arrays stay distinct after a round trip.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
public class BinaryPropertyInfo implements Externalizable {
    public static final int ADDED = 1;
    public static final int UPDATED = 0;
    public static final int DELETED = -1;

    public int flag;
    
    public byte[] value;
    
    public BinaryPropertyInfo() {
        // do nothing
    }
    
    public BinaryPropertyInfo(byte[] value, int flag) {
        // Only the three flag constants are accepted here; readObject assigns whatever int the
        // stream holds without this check.
        if (!(flag == ADDED || flag == UPDATED || flag == DELETED)) {
            throw new IllegalArgumentException("Unknown flag : " + flag);
        }
        
        this.flag = flag;
        this.value = value;
    }
    
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? 
                (DataOutputStream) out
             : new DataOutputStream(out);
             
        dout.writeInt(this.flag);
        
        if (value == null) {
            // -1 marks a null array; a zero-length array is written as length 0 and reads back as
            // an empty array.
            dout.writeInt(-1);
        } else {
            dout.writeInt(this.value.length);
            dout.write(this.value, 0, this.value.length);
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ?
                (DataInputStream) in
             : new DataInputStream(in);
        
        this.flag = din.readInt();
        
        int size = din.readInt();
        
        if (size == -1) {
            this.value = null;
        } else if (size < 0) {
            throw new IOException("Invalid value length : " + size);
        } else {
            this.value = readBytes(din, size);
        }
    }

    private static byte[] readBytes(DataInputStream din, int size) throws IOException {
        // The buffer is capped at 8192 bytes so a large declared size is not allocated up front.
        // For size 20000 the loop copies chunks of at most 8192 until remaining reaches 0, and a
        // stream that ends first raises EOFException.
        byte[] buf = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream bout = new ByteArrayOutputStream(buf.length);
        int remaining = size;
        while (remaining > 0) {
            int n = din.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            bout.write(buf, 0, n);
            remaining -= n;
        }
        return bout.toByteArray();
    }
}

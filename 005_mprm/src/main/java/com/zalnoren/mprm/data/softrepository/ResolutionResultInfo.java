/*
 * Serializes a resolution result to a binary stream and reads it back. The stream holds these
 * sections in a fixed order: bundles, each with a failure code byte; requirement name, value and
 * flag triples; solutions as lists of ints; and the three Integer-keyed Hashtables br, rb and fr.
 * readObject reads the sections in the same order as writeObject writes them. Parallel arrays must
 * be at least as long as the array that drives their loop. After a read, all three maps are
 * non-null Hashtables, even when the writer had null.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds resolution result information and allows for it to be transferred over the wire.
 * 
 */
public class ResolutionResultInfo implements Externalizable {

    // the bundles that form the resolution result
    public ClientBundleInfo[] bundles;

    // the failure codes for these bundles
    public byte[] failureCodes;

    // the requirement names
    public String[] requirementNames;

    // the values of the requirements
    public String[] requirementValues;

    // the flags of the requirements
    public byte[] requirementFlags;

    // the count of the generated solutions
    public int solutionsCount;

    // The bundle indices for each solution
    public Vector[] solutionBundleIndices;

    // Integer key -> Vector of Integer
    public Hashtable br;

    // Integer key -> Vector of {Integer, Float} pairs
    public Hashtable rb;

    // Integer key -> Vector of Object[] entries, either {Integer} or {String, String, Integer}
    public Hashtable fr;

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);

        // write bundles and failure codes
        if (bundles == null) {
            // -1 means no bundle array. readObject then sets both bundles and failureCodes to
            // null.
            dout.writeInt(-1);
        } else {
            dout.writeInt(bundles.length);
            for (int i = 0; i < bundles.length; i++) {
                if (bundles[i] != null) {
                    // 1 says a bundle follows. The reader treats any value other than -1 as
                    // present.
                    dout.writeInt(1);
                    bundles[i].writeObject(out);
                } else {
                    dout.writeInt(-1);
                }
                // A failure code is written for every slot, including null bundles, so
                // failureCodes needs at least bundles.length entries.
                dout.writeByte(failureCodes[i]);
            }
        }

        // write requirements info
        if (requirementNames == null) {
            dout.writeInt(-1);
        } else {
            dout.writeInt(requirementNames.length);
            // requirementValues and requirementFlags are indexed by the names array, so they must
            // be at least as long.
            for (int i = 0; i < requirementNames.length; i++) {
                StringStreamer.writeString(dout, requirementNames[i]);
                StringStreamer.writeString(dout, requirementValues[i]);
                dout.writeByte(requirementFlags[i]);
            }
        }

        // write solutions
        dout.writeInt(solutionsCount);
        // solutionsCount alone sets the loop. solutionBundleIndices must hold that many Vectors of
        // Integer, and it may be null only when the count is 0.
        for (int i = 0; i < solutionsCount; i++) {
            dout.writeInt(solutionBundleIndices[i].size());
            for (int j = 0; j < solutionBundleIndices[i].size(); j++) {
                dout.writeInt(((Integer) solutionBundleIndices[i].elementAt(j)).intValue());
            }
        }

        // write maps
        if (br != null) {
            // The layout is the entry count, then for each entry the key, the Vector size and the
            // ints. Hashtable iteration order does not matter because each key is written with its
            // Vector.
            dout.writeInt(br.size());
            for (Iterator it = br.entrySet().iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();
                dout.writeInt(((Integer) me.getKey()).intValue());

                Vector v = (Vector) me.getValue();
                dout.writeInt(v.size());
                for (int j = 0; j < v.size(); j++) {
                    dout.writeInt(((Integer) v.elementAt(j)).intValue());
                }
            }
        } else {
            // A null map is written as an empty one, so it reads back as an empty Hashtable.
            dout.writeInt(0);
        }

        if (rb != null) {
            dout.writeInt(rb.size());
            for (Iterator it = rb.entrySet().iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();
                dout.writeInt(((Integer) me.getKey()).intValue());

                Vector v = (Vector) me.getValue();
                dout.writeInt(v.size());
                for (int j = 0; j < v.size(); j++) {
                    // Each element must be an Object[] of {Integer, Float}, written as an int
                    // followed by a 4-byte float.
                    Object[] bInfo = (Object[]) v.elementAt(j);
                    dout.writeInt(((Integer) bInfo[0]).intValue());
                    dout.writeFloat(((Float) bInfo[1]).floatValue());
                }
            }
        } else {
            dout.writeInt(0);
        }

        if (fr != null) {
            dout.writeInt(fr.size());
            for (Iterator it = fr.entrySet().iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();
                dout.writeInt(((Integer) me.getKey()).intValue());

                Vector v = (Vector) me.getValue();
                dout.writeInt(v.size());
                for (int j = 0; j < v.size(); j++) {
                    Object[] cInfo = (Object[]) v.elementAt(j);
                    // The length prefix tells the reader which form follows: 1 means one int, 3
                    // means two strings and an int (-1 for no providing bundle).
                    dout.writeInt(cInfo.length);
                    // Only lengths 1 and 3 write a body, and readObject throws IOException on any
                    // other length.
                    if (cInfo.length == 1) {
                        dout.writeInt(((Integer) cInfo[0]).intValue());
                    } else if (cInfo.length == 3) {
                        StringStreamer.writeString(dout, (String) cInfo[0]);
                        StringStreamer.writeString(dout, (String) cInfo[1]);
                        // A null third element is written as -1, and the reader turns -1 back into
                        // null. A stored Integer of -1 therefore also reads back as null.
                        dout.writeInt(cInfo[2] == null ? -1 : ((Integer) cInfo[2]).intValue());
                    }
                }
            }
        } else {
            dout.writeInt(0);
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);

        // read bundles information
        int bc = din.readInt();
        if (bc == -1) {
            bundles = null;
            failureCodes = null;
        } else {
            // -1 was handled above, so any other negative count is rejected.
            checkCount(bc);
            ArrayList bundleList = new ArrayList();
            // Collects one failure code per slot. write keeps the low 8 bits, so a sign-extended
            // readByte of -3 is stored as 0xFD and comes back from toByteArray as -3.
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            for (int i = 0; i < bc; i++) {
                int hasBundle = din.readInt();
                // Any marker other than -1 means a ClientBundleInfo follows in the stream.
                if (hasBundle != -1) {
                    ClientBundleInfo bundle = new ClientBundleInfo();
                    bundle.readObject(din);
                    bundleList.add(bundle);
                } else {
                    // Null slots are kept so that failureCodes[i] stays aligned with bundles[i].
                    bundleList.add(null);
                }
                codes.write(din.readByte());
            }
            bundles = (ClientBundleInfo[]) bundleList.toArray(new ClientBundleInfo[bundleList.size()]);
            failureCodes = codes.toByteArray();
        }

        // read requirements
        int rc = din.readInt();
        if (rc == -1) {
            requirementNames = null;
            requirementValues = null;
            requirementFlags = null;
        } else {
            // The three requirement values are read in the same interleaved order in which they
            // were written.
            checkCount(rc);
            ArrayList names = new ArrayList();
            ArrayList values = new ArrayList();
            ByteArrayOutputStream flags = new ByteArrayOutputStream();
            for (int i = 0; i < rc; i++) {
                names.add(StringStreamer.readString(din));
                values.add(StringStreamer.readString(din));
                flags.write(din.readByte());
            }
            requirementNames = (String[]) names.toArray(new String[names.size()]);
            requirementValues = (String[]) values.toArray(new String[values.size()]);
            requirementFlags = flags.toByteArray();
        }

        // read solutions
        solutionsCount = checkCount(din.readInt());
        ArrayList solutions = new ArrayList();
        for (int i = 0; i < solutionsCount; i++) {
            // The per-solution length is not checked. A negative value makes the loop run zero
            // times and yields an empty Vector.
            int slength = din.readInt();
            Vector indices = new Vector();
            for (int j = 0; j < slength; j++) {
                indices.addElement(new Integer(din.readInt()));
            }
            solutions.add(indices);
        }
        solutionBundleIndices = (Vector[]) solutions.toArray(new Vector[solutions.size()]);

        // read maps
        int size = din.readInt();
        // The map count is not passed to checkCount, so a negative count leaves an empty table.
        // The map is always replaced, never left null.
        br = new Hashtable();
        for (int i = 0; i < size; i++) {
            Integer key = new Integer(din.readInt());
            int vsize = din.readInt();
            Vector v = new Vector();
            for (int j = 0; j < vsize; j++) {
                v.addElement(new Integer(din.readInt()));
            }
            br.put(key, v);
        }

        size = din.readInt();
        rb = new Hashtable();
        for (int i = 0; i < size; i++) {
            Integer key = new Integer(din.readInt());
            int vsize = din.readInt();
            Vector v = new Vector();
            for (int j = 0; j < vsize; j++) {
                // Builds each element in the same {Integer, Float} shape that writeObject casts
                // to.
                v.addElement(new Object[] {
                        new Integer(din.readInt()), new Float(din.readFloat())
                });
            }
            rb.put(key, v);
        }

        size = din.readInt();
        fr = new Hashtable();
        for (int i = 0; i < size; i++) {
            Integer key = new Integer(din.readInt());
            int vsize = din.readInt();
            Vector v = new Vector();
            for (int j = 0; j < vsize; j++) {
                int clen = din.readInt();
                Object[] cInfo;
                if (clen == 1) {
                    cInfo = new Object[] {
                            new Integer(din.readInt())
                    };
                } else if (clen == 3) {
                    // Java evaluates array initializers from left to right, so the two strings and
                    // the int are read in stream order.
                    cInfo = new Object[] {
                            StringStreamer.readString(din), StringStreamer.readString(din), new Integer(din.readInt())
                    };
                    // Restores the null that writeObject encoded as -1.
                    if (((Integer) cInfo[2]).intValue() == -1) {
                        cInfo[2] = null;
                    }
                } else {
                    // An unknown entry length leaves the stream position unknowable, so reading
                    // stops.
                    throw new IOException("Invalid entry length : " + clen);
                }
                v.addElement(cInfo);
            }
            fr.put(key, v);
        }
    }

    /**
     * Returns the count unchanged so it can be used inline. It rejects negatives and lets 0
     * through.
     */
    private static int checkCount(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid count : " + count);
        }
        return count;
    }

}

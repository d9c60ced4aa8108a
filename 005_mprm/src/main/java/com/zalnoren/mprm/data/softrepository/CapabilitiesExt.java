/*
 * Adapts a Capabilities into a DictionaryInfo that maps each capability name to its List of string
 * values, and answers the Capabilities queries from that map. The map streams as a count followed
 * by name, value count and values for each entry. A null map is written as -1, so it stays
 * distinct from an empty one.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.provisioning.Capabilities;

/**
 * Externalizable implementation of Capabilities from javax.provisioning package.
 */
public class CapabilitiesExt implements Externalizable, Capabilities {

    private DictionaryInfo dcaps;

    public CapabilitiesExt() {
        // do nothing
    }

    /**
     * Maps each name to the list returned by getCapability; the lists are stored as returned, not
     * copied.
     */
    public CapabilitiesExt(Capabilities caps) {
        if (caps == null) {
            this.dcaps = null;
        } else {
            Set cn = caps.getCapabilityNames();
            this.dcaps = new DictionaryInfo();

            Iterator i = cn.iterator();
            for (String key; i.hasNext();) {
                key = (String) i.next();
                this.dcaps.put(key, caps.getCapability(key));
            }
        }
    }

    /**
     * @see javax.provisioning.Capabilities#getCapability(java.lang.String)
     */
    public List getCapability(String name) {
        if (this.dcaps == null) {
            return null;
        }
        return (List) this.dcaps.get(name);
    }

    /**
     * @see javax.provisioning.Capabilities#getCapabilityNames()
     */
    public Set getCapabilityNames() {
        HashSet result = null;
        // With no map an empty set is returned, never null. Each call builds a new set, so
        // changing it does not affect the map.
        if (this.dcaps == null) {
            result = new HashSet();
        } else {
            // Capacity size*4/3+1 keeps the set under the default 0.75 load factor; for 6 names
            // that is 9, so adding all names does not trigger a resize.
            result = new HashSet(this.dcaps.size() * 4 / 3 + 1);

            Enumeration e = this.dcaps.keys();
            while (e.hasMoreElements()) {
                result.add(e.nextElement());
            }
        }

        return result;
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ?
                (DataOutputStream) out
             : new DataOutputStream(out);

        if (this.dcaps == null) {
            dout.writeInt(-1);
        } else {
            dout.writeInt(this.dcaps.size());

            Enumeration e = this.dcaps.keys();
            for (String key; e.hasMoreElements();) {
                key = (String) e.nextElement();
                List l = (List) this.dcaps.get(key);

                StringStreamer.writeString(dout, key);
                // Each value list must be non-null and hold Strings, since l.size() and the String
                // cast run without checks.
                int size = l.size();
                dout.writeInt(size);

                Iterator i = l.iterator();
                for (; i.hasNext();) {
                    StringStreamer.writeString(dout, (String) i.next());
                }
            }
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ?
                (DataInputStream) in
             : new DataInputStream(in);

        int dsize = din.readInt();

        // Counts below -1 are not checked here; the loop then does not run and an empty map
        // results.
        if (dsize == -1) {
            this.dcaps = null;
        } else {
            this.dcaps = new DictionaryInfo();
            for (int i = 0; i < dsize; ++i) {
                String name = StringStreamer.readString(din);

                int size = din.readInt();
                if (size < 0) {
                    throw new IOException("Invalid capability values count : " + size);
                }

                ArrayList value = new ArrayList();

                for (int ii = 0; ii < size; ++ii) {
                    value.add(StringStreamer.readString(din));
                }

                // A null name's values are still read to keep the stream aligned, but the entry is
                // dropped.
                if (name != null) {
                    this.dcaps.put(name, value);
                }
            }
        }
    }

}

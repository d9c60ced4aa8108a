/*
 * Applies the same entry-array mapping to ExtDictionaryInfo. marshal turns each key from keys(),
 * together with its looked-up value, into an SRDictionaryEntry, and unmarshal gathers the decoded
 * pairs into a Hashtable for the ExtDictionaryInfo constructor.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.softrepository.ExtDictionaryInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ExtDictionaryInfoAdapter extends XmlAdapter<SRDictionaryEntryArray, ExtDictionaryInfo> {

    @Override
    public SRDictionaryEntryArray marshal(ExtDictionaryInfo map) throws Exception {
        if (map == null) {
            return null;
        }
        SRDictionaryEntryArray result = new SRDictionaryEntryArray();
        result.elements = new SRDictionaryEntry[map.size()];
        Enumeration<?> keys = map.keys();
        int counter = 0;
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            // counter is the next free slot; it stays in range only while keys() returns no more
            // than size() keys.
            result.elements[counter++] = new SRDictionaryEntry(key, map.get(key));
        }
        return result;
    }

    @Override
    public ExtDictionaryInfo unmarshal(SRDictionaryEntryArray array) throws Exception {
        // A missing holder, or a holder with no elements array, gives null rather than an empty
        // ExtDictionaryInfo.
        if (array == null || array.elements == null) {
            return null;
        }
        Hashtable<Object, Object> map = new Hashtable<Object, Object>();
        for (SRDictionaryEntry entry : array.elements) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                map.put(key, value);
            }
        }
        return new ExtDictionaryInfo(map);
    }
}

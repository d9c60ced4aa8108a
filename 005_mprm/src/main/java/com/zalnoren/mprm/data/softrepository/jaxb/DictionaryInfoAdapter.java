/*
 * Maps a DictionaryInfo to and from an SRDictionaryEntryArray for JAXB. Each key and its value
 * become one SRDictionaryEntry, and unmarshalling rebuilds a Hashtable that is wrapped in a new
 * DictionaryInfo.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.DictionaryInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DictionaryInfoAdapter extends XmlAdapter<SRDictionaryEntryArray, DictionaryInfo> {

    @Override
    public SRDictionaryEntryArray marshal(DictionaryInfo map) throws Exception {
        if (map == null)
            return null;
        SRDictionaryEntryArray result = new SRDictionaryEntryArray();
        // The array is sized from size(), so keys() must yield exactly that many keys; more would
        // throw ArrayIndexOutOfBoundsException, and fewer would leave null slots.
        result.elements = new SRDictionaryEntry[map.size()];
        Enumeration<?> keys = map.keys();
        int counter = 0;
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            result.elements[counter++] = new SRDictionaryEntry(key, map.get(key));
        }
        return result;
    }

    @Override
    public DictionaryInfo unmarshal(SRDictionaryEntryArray array) throws Exception {
        if (array == null || array.elements == null)
            return null;
        Hashtable<Object, Object> map = new Hashtable<Object, Object>();
        for (SRDictionaryEntry entry : array.elements) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Hashtable rejects null keys and values, so such pairs are dropped instead of being
            // put.
            if (key != null && value != null)
                map.put(key, value);
        }
        return new DictionaryInfo(map);
    }
}

/*
 * Maps any java.util.Dictionary to an SRDictionaryItemArray, whose entries are written as item
 * elements, and back. Unlike the other dictionary adapters, it returns the rebuilt Hashtable
 * itself and does not wrap it in a domain type.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SRDictionaryAdapter extends XmlAdapter<SRDictionaryItemArray, Dictionary<?, ?>> {

    @Override
    public SRDictionaryItemArray marshal(Dictionary<?, ?> map) throws Exception {
        if (map == null)
            return null;
        SRDictionaryItemArray result = new SRDictionaryItemArray();
        // The array length is taken from size(), so keys() must enumerate exactly that many keys.
        result.items = new SRDictionaryEntry[map.size()];
        Enumeration<?> keys = map.keys();
        int counter = 0;
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            result.items[counter++] = new SRDictionaryEntry(key, map.get(key));
        }
        return result;
    }

    @Override
    public Dictionary<?, ?> unmarshal(SRDictionaryItemArray array) throws Exception {
        if (array == null || array.items == null)
            return null;
        Hashtable<Object, Object> map = new Hashtable<Object, Object>();
        for (SRDictionaryEntry entry : array.items) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Pairs with a null side are skipped, so the result can hold fewer entries than the
            // array.
            if (key != null && value != null)
                map.put(key, value);
        }
        return map;
    }
}

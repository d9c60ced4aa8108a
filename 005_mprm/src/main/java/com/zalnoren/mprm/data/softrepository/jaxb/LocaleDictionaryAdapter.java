/*
 * Maps a LocaleDictionaryInfo, whose keys are LocaleInfo objects, to an SRDictionaryEntryArray and
 * back. Each LocaleInfo key lands in the entry's localeKey field because SRDictionaryEntry tests
 * for LocaleInfo before it falls back to a complex key, so getKey hands back the same object type.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.softrepository.LocaleDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocaleDictionaryAdapter extends XmlAdapter<SRDictionaryEntryArray, LocaleDictionaryInfo> {

    @Override
    public SRDictionaryEntryArray marshal(LocaleDictionaryInfo map) throws Exception {
        if (map == null) {
            return null;
        }
        SRDictionaryEntryArray result = new SRDictionaryEntryArray();
        // The length comes from size(), which is why keys() must yield exactly that many
        // LocaleInfo keys.
        result.elements = new SRDictionaryEntry[map.size()];
        Enumeration<LocaleInfo> keys = map.keys();
        int counter = 0;
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            result.elements[counter++] = new SRDictionaryEntry(key, map.get(key));
        }
        return result;
    }

    @Override
    public LocaleDictionaryInfo unmarshal(SRDictionaryEntryArray array) throws Exception {
        if (array == null || array.elements == null) {
            return null;
        }
        Hashtable<LocaleInfo, Object> map = new Hashtable<LocaleInfo, Object>();
        for (SRDictionaryEntry entry : array.elements) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                // The cast expects every decoded key to be a LocaleInfo; a string or complex key
                // would throw ClassCastException and stop the whole unmarshal.
                map.put((LocaleInfo)key, value);
            }
        }
        return new LocaleDictionaryInfo(map);
    }
}

/*
 * Converts an Enumerator of strings to a StringArray for XML and back. Marshalling reads the
 * enumerator into an array, and unmarshalling wraps the array in a ListEnumerator.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StringEnumeratorAdapter extends XmlAdapter<StringArray, Enumerator> {

    @Override
    public StringArray marshal(Enumerator e) throws Exception {
        if (e == null)
            return null;
        ArrayList<String> list = new ArrayList<String>();
        while (e.hasMoreElements()) {
            // An element that is not a String fails this cast with ClassCastException.
            String str = (String)e.nextElement();
            list.add(str);
        }
        return new StringArray(list.toArray(new String[list.size()]));
    }

    @Override
    public Enumerator unmarshal(StringArray array) throws Exception {
        // A missing array gives null here, whereas CBundleEnumeratorAdapter returns an empty
        // enumerator in that case.
        if (array == null || array.string == null)
            return null;
        return new ListEnumerator(Arrays.asList(array.string));
    }
}

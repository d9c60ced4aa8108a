/*
 * Converts between an Enumerator of ClientBundleInfo objects and a ClientBundleArray that JAXB can
 * bind. Marshalling reads the enumerator into an array, and unmarshalling wraps the array in a
 * ListEnumerator.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class CBundleEnumeratorAdapter extends XmlAdapter<ClientBundleArray, Enumerator> {

    @Override
    public ClientBundleArray marshal(Enumerator list) throws Exception {
        if (list == null) {
            return null;
        }
        ArrayList<ClientBundleInfo> result = new ArrayList<>();
        // The loop consumes the caller's enumerator, so it has no elements left afterwards; an
        // element that is not a ClientBundleInfo fails the cast with ClassCastException.
        while (list.hasMoreElements()) {
            ClientBundleInfo obj = (ClientBundleInfo) list.nextElement();
            result.add(obj);
        }
        ClientBundleArray cb = new ClientBundleArray();
        cb.list = result.toArray(new ClientBundleInfo[result.size()]);
        return cb;
    }

    @Override
    public Enumerator unmarshal(ClientBundleArray bundles) throws Exception {
        if (bundles == null) {
            return null;
        }
        // A holder without an array still yields an empty enumerator; only a null holder yields
        // null.
        if (bundles.list == null) {
            return new ListEnumerator(Arrays.asList(new ClientBundleInfo[0]));
        }
        return new ListEnumerator(Arrays.asList(bundles.list));
    }
}

/*
 * Lazily turns an array of service IDs into their property data: each nextElement asks the
 * RemoteCUAdmin for the next ID's control unit and reads its properties state variable. A null
 * array acts as empty, and reading past the end throws NoSuchElementException.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.data.Enumerator;

import java.util.NoSuchElementException;

import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class ServicesEnumerator implements Enumerator {

    private String[] serviceIDs;

    private RemoteCUAdmin cuAdmin;

    private int index = 0;

    private int length = 0;

    public ServicesEnumerator(String[] serviceIDs, RemoteCUAdmin cuAdmin) {
        this.serviceIDs = serviceIDs;
        this.cuAdmin = cuAdmin;
        // A null ID array gives length 0, so hasMoreElements is false from the start.
        length = (serviceIDs == null) ? 0 : serviceIDs.length;
    }

    public Object nextElement() throws Exception {
        if(hasMoreElements()) {
            // The remote query runs only when the element is requested, so any failure surfaces
            // from this call, after index has already moved on.
            return cuAdmin.getControlUnit("mprm.osgi.service", serviceIDs[index++]).queryStateVariable("properties");
        }
        throw new NoSuchElementException();
    }

    public boolean hasMoreElements()  throws Exception {
        return index < length;
    }

    public void close() {

    }
}

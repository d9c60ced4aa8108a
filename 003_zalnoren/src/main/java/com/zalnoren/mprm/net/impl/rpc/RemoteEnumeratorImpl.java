/*
 * Exposes a local Enumerator as a remote object that hands out its elements in batches of up to
 * CHUNK_SIZE; RemoteEnumeratorProxy reads them on the other side.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.util.io.Remote;

public class RemoteEnumeratorImpl 
	implements RemoteEnumerator, Remote 
{
    private static final int CHUNK_SIZE = 10;

    private Enumerator enumerator;

    public RemoteEnumeratorImpl(Enumerator enumerator) {
        this.enumerator = enumerator;
    }

    public Class[] remoteInterfaces() {
        return new Class[] { RemoteEnumerator.class };
    }

    /**
     * With 23 elements the calls return 10, 10, a 3-element copy, then null. The end is marked by
     * null, never by an empty array.
     */
    public Object[] nextChunk() throws Exception {
    	Object[] result = new Object[CHUNK_SIZE]; 
        for (int i = 0; i < CHUNK_SIZE; i++) {
        	if (enumerator.hasMoreElements()) {
        		result[i] = enumerator.nextElement();
        	} else {
        		if (i == 0) return null;
        		Object[] part = new Object[i];
        		System.arraycopy(result, 0, part, 0, i);
        		return part;
        	}
        }
        return result;
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void close() {
        if (enumerator != null) {
            enumerator.close();
            enumerator = null;
        }
    }
}

/*
 * Client-side Enumerator over a remote RemoteEnumerator. It calls nextChunk through a
 * RemoteReference, keeps the returned array and hands out its items one by one. The next batch is
 * fetched only when the current one is used up, and a null batch means the remote side is
 * exhausted.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;

public class RemoteEnumeratorProxy 
	implements Enumerator
{
    private RemoteReference ref;
    private Object[] chunk;
    private int current;

    public RemoteEnumeratorProxy(RemoteReference ref) throws Exception {
        this.ref = ref;
    }

    /**
     * When the batch is used up this makes a remote nextChunk call, so it is not a cheap check.
     * After the end, each call asks the remote side again.
     */
    public boolean hasMoreElements() 
	    throws Exception
    {
        if (chunk != null && current < chunk.length) return true;
        readNext();
        return chunk != null && current < chunk.length;
    }

    public Object nextElement() 
	    throws Exception
    {
        if (chunk == null || current >= chunk.length) {
            readNext();
	        if (chunk == null || current >= chunk.length)
	            throw new ArrayIndexOutOfBoundsException("No more elements.");
        }
        Object result = chunk[current++];
        Log.debug("SYSTEM.NET.RPC", "RemoteEnumerator.nextElement() --> ", result);
        return result;
    }

    /**
     * Closes the remote enumerator, then releases the reference. Failures are only logged, and the
     * nulled ref makes later calls do nothing.
     */
    public synchronized void close() {
        try {
            if (ref != null) {
                ref.invoke("close", new Class[0], new Object[0]);
                ref.dispose();
                ref = null;
            }
        } catch (Exception e) {
            Log.error("SYSTEM.NET.RPC", e);
        }
    }

	private void readNext() 
		throws Exception
	{
	    chunk = (Object[])ref.invoke("nextChunk", new Class[0], new Object[0]);
	    current = 0;
	    Log.debug("SYSTEM.NET.RPC", 
	        "Got next enumerator chunk. Size: " + (chunk != null ? ""+chunk.length : "null"));
	}
}

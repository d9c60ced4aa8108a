/*
 * Remote-side enumeration handed out in batches, with an explicit release.
 */
package com.zalnoren.mprm.net.impl.rpc;

public interface RemoteEnumerator {
    Object[] nextChunk() throws Exception;

    void close();

}

/*
 * Stream adapter factory whose communication service runs on the given thread pool and opens
 * connections through a new standalone message transport connector.
 */
package com.zalnoren.mprm.net.impl.streams.sa;

import com.zalnoren.mprm.net.impl.message.sa.StandaloneCommunicationService;
import com.zalnoren.mprm.net.impl.streams.StreamAdapterFactory;
import com.zalnoren.util.threadpool.ThreadPoolManager;

public class StandaloneStreamAdapterFactory extends StreamAdapterFactory {
  public StandaloneStreamAdapterFactory(ThreadPoolManager threadPool) {
    setCommunicationService(new StandaloneCommunicationService(threadPool,
            new StandaloneMessageTransportConnector()));
  }
}

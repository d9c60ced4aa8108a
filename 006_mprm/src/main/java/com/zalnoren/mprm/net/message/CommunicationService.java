package com.zalnoren.mprm.net.message;

import java.io.IOException;

/**
 * Opens message connections and dispatches the received messages to the
 * handlers by message type.
 */
public interface CommunicationService {

	public void registerMessageHandler(MessageHandler handler, String[] types);

	public void unregisterMessageHandler(MessageHandler handler);

	public Connection openConnection(String url) throws IOException;
}

package com.zalnoren.mprm.net.message;

/**
 * Receives the messages of the types it is registered for, either through
 * CommunicationService.registerMessageHandler or as a service with the
 * property "mprm.message.type" (String[]).
 */
public interface MessageHandler {

	/**
	 * @param response the packet that carries the reply
	 */
	public void processMessage(Connection conn, Message message, Packet response);

	public void openChannel(Connection conn, Channel channel);
}

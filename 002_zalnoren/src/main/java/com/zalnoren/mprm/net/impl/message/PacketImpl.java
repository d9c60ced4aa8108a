package com.zalnoren.mprm.net.impl.message;

import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.Packet;

import java.io.IOException;
import java.util.Vector;

/**
 * A packet of a message connection: one being sent, whose messages go out on flushMessages and
 * sendPacket, or one being received, whose messages are queued as they come until its end.
 */
class PacketImpl implements Packet {

	final ConnectionImpl connection;
	final int id;
	final int replyTo;
	final boolean expectReply;
	private final boolean receiving;

	/**
	 * Of a packet sent that expects a reply: the packet that receives the reply.
	 */
	PacketImpl reply;

	/**
	 * Of a packet received: the packet of the handlers' answers.
	 */
	PacketImpl response;

	private final Vector begun = new Vector();
	private boolean sentAny;
	private boolean sent;

	private final Vector queue = new Vector();
	boolean ended;
	private boolean aborted;
	private boolean dispatching;

	PacketImpl(ConnectionImpl connection, int id, int replyTo, boolean expectReply, boolean receiving) {
		this.connection = connection;
		this.id = id;
		this.replyTo = replyTo;
		this.expectReply = expectReply;
		this.receiving = receiving;
		this.ended = !receiving;
	}

	public synchronized Message beginMessage(String type) throws IOException {
		if (receiving || sent) {
			throw new IOException("No message can be added to a packet " + (sent ? "sent." : "received."));
		}
		MessageImpl message = new MessageImpl(type, this);
		begun.addElement(message);
		return message;
	}

	public synchronized void flushMessages() throws IOException {
		for (int i = 0; i < begun.size(); i++) {
			MessageImpl message = (MessageImpl) begun.elementAt(i);
			connection.send(ConnectionImpl.MESSAGE, id, replyTo, expectReply, message.getType(), message.getData());
			sentAny = true;
		}
		begun.removeAllElements();
	}

	/**
	 * Sends the messages left and the end of the packet, then waits for the reply to begin.
	 * 
	 * @return the reply, or null if none is expected or none came in time
	 */
	public Packet sendPacket() throws IOException {
		synchronized (this) {
			flushMessages();
			if (!sent) {
				sent = true;
				connection.send(ConnectionImpl.END, id, replyTo, expectReply, null, null);
			}
		}
		if (!expectReply) {
			return null;
		}
		if (reply.waitForMessage()) {
			return reply;
		}
		connection.replies.remove(new Integer(id));
		return null;
	}

	/**
	 * Sends a response: always when the packet answered expects it, else only if it has messages.
	 */
	synchronized void finish(boolean always) throws IOException {
		if (always || sentAny || !begun.isEmpty()) {
			sendPacket();
		}
	}

	synchronized void cancel(MessageImpl message) {
		if (message == null) {
			begun.removeAllElements();
		} else {
			begun.removeElement(message);
		}
	}

	public synchronized Message getNextMessage() throws IOException {
		return waitForMessage() && !queue.isEmpty() ? (Message) queue.remove(0) : null;
	}

	/**
	 * Waits until a message is queued or the packet ends.
	 * 
	 * @return false if nothing came in time
	 */
	synchronized boolean waitForMessage() throws IOException {
		long end = System.currentTimeMillis() + EndPointImpl.REPLY_TIMEOUT;
		long left;
		while (queue.isEmpty() && !ended) {
			if ((left = end - System.currentTimeMillis()) <= 0) {
				return false;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		if (queue.isEmpty() && aborted) {
			throw new IOException("Connection is closed: " + connection.getURL());
		}
		return true;
	}

	/**
	 * Queues a message received, or ends the packet on null.
	 * 
	 * @return true if the messages of the packet need a dispatcher
	 */
	synchronized boolean received(MessageImpl message) {
		if (message == null) {
			ended = true;
		} else {
			queue.addElement(message);
		}
		notifyAll();
		if (dispatching) {
			return false;
		}
		dispatching = true;
		return true;
	}

	synchronized void abort() {
		aborted = true;
		ended = true;
		notifyAll();
	}

	/**
	 * @return the next message for the handlers, or null when the dispatcher is to stop
	 */
	synchronized MessageImpl nextToDispatch() {
		if (queue.isEmpty()) {
			dispatching = false;
			return null;
		}
		return (MessageImpl) queue.remove(0);
	}
}

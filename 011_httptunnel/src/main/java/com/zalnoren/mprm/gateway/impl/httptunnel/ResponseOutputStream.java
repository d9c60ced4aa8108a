package com.zalnoren.mprm.gateway.impl.httptunnel;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.Packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of the OutputStream returned to the HttpHelper
 * performing the mapping to a resource in the framework.
 *
 * It redirects the data coming from the HttpHelper to the Gateway server
 * by chopping it (if needed) into pieces to fit in a single message and
 * using the packet service for transferring them via the connection
 * mechanism.
 *
 * During all the interaction with the HttpHelper it stores the ID of the
 * tunneled HTTP request which is needed by the GatewayMgr to match the
 * response with the initial request.
 *
 * The size of the buffer is fixed at compile time.
 *
 * Any message containing content (HTTP data) has the following format:
 * [long]id_of_request, [byte]message_type, [bytes]chunk_of_data
 */
public class ResponseOutputStream
extends OutputStream {

    /**
     * The maximum amount of data in a single response chunk message.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Packet service to which the output stream is related.
     */
    private Packet responsePacket;

    /**
     * Identifier of the HTTP request as specified by the GatewayMgr.
     */
    private long id;

    /**
     * Reference to the HTTP response message currently being prepared
     * for sending to the GatewayMgr.
     */
    private Message currentResponseChunk;

    /**
     * Current amount of data stored in the currently prepared HTTP response
     * message bound for the GatewayMgr.
     */
    private int currentChunkLen;


    /**
     * Creates a new ResponseOutputStream instance for transferring
     * message data.
     *
     * @param response packet service used for transferring the messages
     * @param id identifier of the HTTP request
     */
    public ResponseOutputStream(Packet response, long id) {
        this.responsePacket = response;
        this.id = id;
        this.currentResponseChunk = null;
        // No message is open yet. The first write begins one.
        this.currentChunkLen = 0;
    }

    /**
     * Writes a byte of data as part of the HTTP response.
     *
     * If the buffer is full it will send it and re-use it automatically
     * to store the rest.
     *
     * @param b the byte of data to write
     * @throws IOException if an I/O error occurs
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
        // send the buffer if full
        if (currentChunkLen >= BUFFER_SIZE) {
            // A chunk left at exactly BUFFER_SIZE by an earlier write is sent before more data is
            // added.
            flushChunk();
        }
        // prepare a new response chunk message if needed
        prepareResponseChunkMessage();

        // store the data
        currentResponseChunk.getOutput().write(b);
        // Counts payload bytes only, not the 8-byte id or the type byte.
        currentChunkLen++;
    }

    /**
     * Writes some bytes of data as part of the HTTP response.
     *
     * If the buffer is full it will send it and re-use it automatically
     * to store the rest.
     *
     * @param b the array of data to write
     * @param off offset within the array from where to copy the data
     * @param len number of bytes to be stored
     * @throws IOException if an I/O error occurs
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte b[], int off, int len)
    throws IOException {
        // send the buffer if full
        if (currentChunkLen >= BUFFER_SIZE) {
            // A chunk already at BUFFER_SIZE from an earlier call is sent first.
            flushChunk();
        }
        // prepare a new response chunk message if needed
        prepareResponseChunkMessage();

        // Example with 1000 bytes pending and len 3000: the loop stores 1048 and sends the chunk,
        // then the remaining 1952 fit and stay pending. When len exactly fills the chunk, the loop
        // is skipped and the full chunk waits for the next write or flush.
        int lenToSend;

        // send in batches!
        while (len > (BUFFER_SIZE-currentChunkLen)) {
            // store as much as possible
            lenToSend = BUFFER_SIZE-currentChunkLen;
            // Fills the chunk to exactly BUFFER_SIZE before sending it.
            currentResponseChunk.getOutput().write(b, off, lenToSend);
            // send the buffer
            flushChunk();
            // prepare a new response chunk message
            prepareResponseChunkMessage();
            off += lenToSend;
            len -= lenToSend;
        }
        // store the data
        currentResponseChunk.getOutput().write(b, off, len);
        // After the loop len fits in the remaining space, so a chunk never exceeds BUFFER_SIZE. A
        // len of 0 still leaves an open chunk holding only its header.
        currentChunkLen += len;
    }

    /**
     * Sends the currently prepared response chunk, if any.
     *
     * @throws IOException if an i/o error occurs
     * @see java.io.OutputStream#flush()
     */
    public void flush()
    throws IOException {
        // Goes through checkClosed, so flushing after close or abort throws IOException.
        flushChunk();
    }

    /**
     * Aborts the current HTTP response: cancels the pending chunk
     * and marks the stream as closed.
     */
    void abort() {
        System.out.println("ABORT!!!");
        if (currentResponseChunk != null) {
            System.out.println("CANCEL!!!");
            // Drops the unsent partial chunk.
            currentResponseChunk.cancel();
        }
        // From here on, writes and flushes throw IOException and close() sends nothing.
        responsePacket = null;
    }

    /**
     * Closes the output stream and sends the message marking the end
     * of the response.
     * 
     * The GatewayMgr knows that the response has finished
     * by checking the message type of the closing message.
     *
     * @throws IOException if appeared i/o exception
     */
    public void close()
    throws IOException {
        // A second close, or a close after abort, does nothing.
        if (responsePacket == null) {
            return;
        }
        try {
            Log.debug(Redirector.CAT, this + ".close()");

            // send the close indicator message to
            // inform the GatewayMgr for the end of the response result
            newResponseMessage().getOutput().write(
                Redirector.RESPONSE_FINISHED
            );

        } finally {
            // In the finally block, so the stream counts as closed even if writing the marker
            // fails.
            responsePacket = null;
        }
    }

    /**
     * Prepares a new response message object and a stores
     * the id of the HTTP request.
     *
     * @return a message for sending the next HTTP response chunk
     * @throws IOException when an i/o error occurs
     */
    private Message newResponseMessage() throws IOException {
        // Every message starts with the request id, which GatewayMgr uses to match it to its
        // request.
        Message result = responsePacket.beginMessage(Redirector.RESPONSE);
        // write the request id to the message
        result.getOutput().writeLong(id);
        return result;
    }

    /**
     * Sends the current contents of the buffer to the GatewayMgr and
     * reinitializes its state.
     */
    private void flushChunk() throws IOException {
        // Checked even when nothing is pending, so a flush on a closed stream always fails.
        checkClosed();
        if (currentResponseChunk != null) {
            // send the response chunk
            Log.debug(Redirector.CAT, this
                    + ".flushChunk() - sending response chunk size: "
                    + currentChunkLen);
            // Sends the messages begun on the packet, which includes the current chunk.
            responsePacket.flushMessages();
            // reinitializes the local members
            currentResponseChunk = null;
            currentChunkLen = 0;
        }
    }

    /**
     * Prepares a new HTTP response message if not already prepared.
     */
    private void prepareResponseChunkMessage() throws IOException {
        checkClosed();
        // Only one chunk message is open at a time.
        if (currentResponseChunk == null) {
            // prepare a new response chunk
            currentResponseChunk = newResponseMessage();
            // The type byte, 1 for data and 2 for finished, tells GatewayMgr whether more data
            // follows.
            currentResponseChunk.getOutput().write(
                Redirector.RESPONSE_DATA_CHUNK
            );            
            currentChunkLen = 0;
        }
    }

    /**
     * Checks the state of the output stream and throws an exception
     * if already closed.
     */
    private void checkClosed() throws IOException {
        // check if the stream is already closed
        if (responsePacket == null) {
            throw new IOException("Response stream is already closed!");
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The id appears in debug log lines, so they can be matched to a request.
        return "ResponseOutputStream(" + id + ")";
    }

}

package com.zalnoren.mprm.util.asn;

/**
 * This class provides exceptions for asn tags coding and decoding
 */
public class ASNException extends Exception {

    /**
     * Constructs ASNException object
     *
     * @param message to retrieve, for example, message, status, cause, etc.
     */
    public ASNException(String message) {
        super(message);
    }

    /**
     * Constructs ASNException object
     *
     * @param e - to retrieve, for example, message, status, cause, etc.
     */
    public ASNException(Exception e) {
        // Keeps e as the cause, so it appears in the chained stack trace.
        super(e);
    }
}

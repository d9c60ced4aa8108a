package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundleDeliverable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

	/**
 * This class extends ClientBundleDeliverable and adds supports for input stream
 * of the deliverable to be set explicitly.
 *
 */
public class DeliverableInfo extends ClientBundleDeliverable {
	/**
	 * Null unless the stream constructor was used. getInputStream then falls back to the
	 * superclass.
	 */
	private InputStream stream;

	/**
	 * Constructs the instance with specified URI and mimeType.
	 *
	 * @param uri is the URI of the deliverable associated to this instance.
	 * @param mimeType is the MIME type of the deliverable represented by this instance.
	 */
	public DeliverableInfo(URL uri, String mimeType) {
		super(uri, mimeType);
	}

	/**
	 * Constructs the instance with specified deliverable stream,
	 * URI and information about stream size.
	 *
	 * @param uri is the URI of the deliverable associated to this instance.
	 * @param mimeType is the MIME type of the deliverable represented by this instance. 
	 * @param stream is the deliverable content represented by the current instance
	 * @param size of this client bundle deliverable accessible through stream param
	 * @see #getInputStream()
	 */
	public DeliverableInfo(URL uri, String mimeType, InputStream stream, int size) {
		super(uri, mimeType, size);
		this.stream = stream;
	}

	public DeliverableInfo(URL uri, String mimeType, String path, int size) {
		super(uri, mimeType, path, size);
		// Content for this instance comes through the superclass from the path, never from a
		// stream.
		this.stream = null;
	}

	/**
	 * @see ClientBundleDeliverable#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		// An explicit stream takes precedence over whatever the superclass would supply.
		if (stream == null) {
			return super.getInputStream();
		}

		// The same stream object is returned on every call, so a second reader sees only what the
		// first left unread.
		return stream;
	}
}

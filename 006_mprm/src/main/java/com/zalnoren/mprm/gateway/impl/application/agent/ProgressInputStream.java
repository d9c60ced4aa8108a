/*
 * Wraps a download stream, reports the number of bytes from each successful read to
 * service.updateDownloadProgress, and calls service.endDownload once. That call happens at end of
 * stream, on an explicit close, or on finalization, whichever comes first.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
	ServiceApplicationImpl service = null;
	private boolean closed = false;

	public ProgressInputStream(ServiceApplicationImpl service, InputStream stream) {
		super(stream);
		this.service = service;
	}

	public ProgressInputStream(ServiceApplicationImpl service, ServiceApplicationImpl updatedService, InputStream stream) {
		super(stream);
		this.service = service;
	} 

	public int read() throws IOException {
		int result = super.read();
		// -1 means end of stream, which closes the stream automatically and ignores any close
		// failure.
		if (result != -1) {
			service.updateDownloadProgress(1);
		} else {
			try {
				close();
			} catch (Exception e) {}
		}
		return result;
	}

	public int read(byte b[], int off, int len) throws IOException {
		int result = super.read(b, off, len);
		if (result != -1) {
			service.updateDownloadProgress(result);
		} else {
			try {
				close();
			} catch (Exception e) {}
		}
		return result;
	}

	public void close() throws IOException {
		// The flag is set before the underlying close, so any later call from end of stream, an
		// explicit close or finalize returns at once.
		if (closed) {
			return;
		}
		closed = true;
		super.close();
		service.endDownload();
	}

	/**
	 * Covers callers that drop the stream without closing it.
	 */
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (Exception e) {}
	}
}

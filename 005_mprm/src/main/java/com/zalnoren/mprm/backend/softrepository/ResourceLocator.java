package com.zalnoren.mprm.backend.softrepository;

import java.io.InputStream;

/**
 * Represent a service that access to particular resource
 */
public interface ResourceLocator {
	/**
	 * Get stream represent by the provided name
	 * @param filePath
	 * @return the resource stream
	 */
	InputStream getResource(String filePath);
}

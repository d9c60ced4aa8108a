package com.zalnoren.mprm.backend.softrepository;

import java.util.Comparator;

/**
 * Can be registered by using service of type VersionPolicy.
 *
 */
public interface VersionPolicy extends Comparator {
	/**
	 * Same string as MetaInfoProvider.VERSION_COMPARE_ALGORITHM, so change both together.
	 */
	public final static String VERSION_COMPARE_ALGORITHM = "version_compare_algorithm";

	/**
	 * Checks if provided version is valid according current
	 * compare algorithm.
	 *
	 * @param version
	 *            format string that represent the current bundle version
	 * @throws Exception if the provided version is not valid
	 * @see #compare(Object, Object)
	 */
	void isVersionCorrect(String version) throws Exception;
}

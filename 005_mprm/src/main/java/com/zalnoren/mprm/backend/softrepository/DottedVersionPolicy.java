package com.zalnoren.mprm.backend.softrepository;

/**
 * Versions made of parts separated by dots, such as 1.10.2 or 2.0.0.beta. Parts are compared from
 * the left, as numbers where both are numbers and as text otherwise; a missing part counts as 0, so
 * 1.0 and 1.0.0 are equal and 1.9 is below 1.10.
 */
public class DottedVersionPolicy implements VersionPolicy {

	/**
	 * The name of this compare algorithm, as a concrete type's VERSION_COMPARE_ALGORITHM property.
	 */
	public static final String ALGORITHM = "dotted";

	public int compare(Object version1, Object version2) {
		String[] parts1 = version1.toString().split("\\.");
		String[] parts2 = version2.toString().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			int result = isNumber(part1) && isNumber(part2)
					? Long.valueOf(part1).compareTo(Long.valueOf(part2)) : part1.compareTo(part2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * A version starts with a number, and none of its parts is empty.
	 */
	public void isVersionCorrect(String version) throws Exception {
		String[] parts = version == null ? new String[0] : version.split("\\.", -1);
		if (parts.length == 0 || !isNumber(parts[0])) {
			throw new Exception("The version does not start with a number: " + version);
		}
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].length() == 0) {
				throw new Exception("The version has an empty part: " + version);
			}
		}
	}

	private static boolean isNumber(String part) {
		if (part.length() == 0 || part.length() > 18) {
			return false;
		}
		for (int i = 0; i < part.length(); i++) {
			if (!Character.isDigit(part.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

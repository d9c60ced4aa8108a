package com.zalnoren.mprm.util.checksum;

import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class Dictionary Hash enables calculating hashes for Dictionaries.
 *
 */
public class DictionaryHash {

	/**
	 * Calculates checksum of specified dictionaries array
	 *
	 * @param services Dictionaries array
	 * @return the checksum of specified dictionaries array
	 */
	public static int calculateServicesHash(Dictionary[] services){

		if (services==null)
			return 0;

		// Seeding with the array length keeps null or empty entries from vanishing: two null
		// dictionaries give 2, one gives 1.
		int hashValue = services.length;
		for (int i = 0; i<services.length; i++) {
			hashValue += calculateHash(services[i]);
		}
		return hashValue;
	}

	/**
	 * Calculates checksum of specified dictionary
	 *
	 * @param props Dictionary
	 * @return the checksum of specified dictionary
	 */
	public static int calculateHash(Dictionary props) {
		if (props == null) {
			return 0;
		}

		int hashValue = 0;

		Object key, value;

		for (Enumeration<Object> keys = props.keys(); keys.hasMoreElements();) {

			// Every key must be a String, or the cast throws ClassCastException. Entries are
			// summed, so the Dictionary's enumeration order does not affect the result.
			hashValue += calcPropertyHash((String) (key = (String) keys
					.nextElement()), (value = props.get(key)));

		}
		return hashValue;
	}

	/**
	 * Calculates hash of specified property
	 *
	 * @param propName Property name
	 * @param value Value of specified property
	 * @return the hash of specified property name and value
	 */
	public static int calcPropertyHash(String propName, Object value) {
		// Rotating the name hash by 16 bits means swapping a name and its value usually changes
		// the sum.
		return rotate(stringHash(propName), 16) + calcValueHash(value);
	}

	private static int calcValueHash(Object value) {
		if (value == null) {
			return 0;
		}

		if (value instanceof Vector) {
			return calcVectorHash((Vector)value);
		}

		if (value.getClass().isArray()) {
			return calcArrayHash(value);
		}

		// Any other value hashes by its toString text, so values of different types with equal
		// text hash equally.
		return stringHash(value.toString());
	}

	private static int calcVectorHash(Vector value) {

		int vectorHash = 0;
		int pos = 0;


		for (Enumeration elements = value.elements(); elements
				.hasMoreElements(); pos += 1) {
			// Rotating by position makes the hash order-sensitive: [x, y] and [y, x] differ.
			// Position 0 is not rotated.
			vectorHash += rotate(calcValueHash(elements.nextElement()), pos);
		}

		return vectorHash;
	}

	/**
	 * Calculates hash of specified array.
	 *
	 * @param val specified array
	 * @return calculated hash
	 */
	public static int calcArrayHash(Object val) {
		int vectorHash = 0;
		int len = Array.getLength(val);

		for (int i = 0; i < len; i++) {
			vectorHash += rotate(calcValueHash(Array.get(val, i)), i);

		}

		return vectorHash;
	}

	/**
	 * Calculates hash of specified string set. String set
	 * has for instance bundle EntryPaths or configuration service
	 * PersistentIDs.
	 *
	 * @param set the String set
	 * @return calculated hash
	 */
	public static int calcStringSetHash(String[] set){
		if (set==null || set.length==0)
			return 0;

		int hash = 0;

		for(int i=0; i<set.length; i++){
			// Plain addition, so the order of the strings does not matter.
			hash+=stringHash(set[i]);
		}

		return hash;
	}

	/**
	 * Calculates hash of specified string.
	 * It uses Java Language Specification for String.hashCode method.
	 *
	 * @param val string value
	 * @return calculated hash
	 */
	public static int stringHash(String val) {

		if (val == null){
			return 0;
		}

        int h = 0;
        int off = - 1;
        int len = val.length();
        while (++off < len) {
            // (h << 5) - h is h * 31, so a non-null string hashes the same as String.hashCode.
            h = (h << 5) - h + val.charAt(off);
        }
        return h;

	}

    static int rotate(int hash, int num) {
    	// Only the low five bits count, so rotating by 33 equals rotating by 1. With 0, Java masks
    	// the shift by 32 to 0, and the hash comes back unchanged.
    	num &= 0x1f;
		return hash << num | hash >>> (32 - num);
	}

}

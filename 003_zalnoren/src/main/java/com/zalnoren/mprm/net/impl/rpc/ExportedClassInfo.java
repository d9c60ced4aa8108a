package com.zalnoren.mprm.net.impl.rpc;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Holds the metadata for an exported class.
 */
public class ExportedClassInfo implements Comparator {
	/** Exported class. */
	private Class clazz;
	
	/** Class hash code. */
	private int classHash;

	/** Class methods. */
	private Method[] methods;

	/**
	 * Create a class info holder.
	 *
	 * @param clazz Exported class.
	 * @param interfaces Interfaces to use.
	 */
	public ExportedClassInfo(Class clazz, Class[] interfaces) {
		// initMethods must run before calcHash, which sums over the sorted methods.
		this.clazz = clazz;
		initMethods(interfaces);
		calcHash();
	}
	
	/**
	 * Check if the remote reference implmented by this class is
	 * of the spcified type.
	 * 
	 * @param cls The class to check.
	 * 
	 * @return True if it is of this class.
	 */
	public boolean classEquals(Class cls) {
		return clazz == cls;
	}
	
	/**
	 * Initialize the sorted methods array; a method's index is its code.
	 *
	 * @param interfaces Implemented interfaces.
	 */
	public void initMethods(Class[] interfaces) {
		if (interfaces != null) {
			if (interfaces.length == 1) {
				methods = interfaces[0].getMethods();
			}
			else {
				Vector temp = new Vector();
				Method[] allMethods;
				
				for (int i = 0; i < interfaces.length; ++i) {
					allMethods = interfaces[i].getMethods();
					for (int j = 0; j < allMethods.length; ++j) {
						// Vector.contains uses Method.equals, which includes the declaring class,
						// so only identical inherited methods are merged.
						if (!temp.contains(allMethods[j])) {
							temp.addElement(allMethods[j]);
						}
					}
				}
	
				methods = new Method[temp.size()];
				temp.copyInto(methods);
			}
		}
		else {
			methods = new Method[0];
		}

		// Sorting makes method codes independent of reflection order; both peers must sort the
		// same way for codes to match.
		Arrays.sort(methods, this);
	}

	/**
	 * Get the class name.
	 *
	 * @return The class name.
	 */
	public String getClassName() {
		return clazz.getName();
	}
	
	/**
	 * Get the class.
	 * 
	 * @return The exported class.
	 */
	public Class getExportedClass() {
		return clazz;
	}

	/**
	 * Get the hash code.
	 *
	 * @return The hash code (checksum).
	 */
	public int getClassHash() {
		return classHash;
	}

	/**
	 * Get the specified method.
	 *
	 * @param code The code of the method.
	 *
	 * @return The method.
	 */
	public Method getMethod(int code) {
		// The code must be in 0..methods.length-1, or an ArrayIndexOutOfBoundsException is thrown.
		return methods[code];
	}
	
	/**
	 * Get all the methods for this reference.
	 * <b>!Note!: The order by which these methods are returned
	 * is THE ORDER that should be used when communicating.</b>
	 * 
	 * @return All the available methods.
	 */
	public Method[] getMethods() {
		return methods;
	}
	
	/**
	 * Calculate the hash.
	 */
	private void calcHash() {
		// The sum does not depend on method order, and int overflow simply wraps.
		int hashCode = 0;

		for (int i = 0; i < methods.length; ++i) {
			hashCode += methods[i].getName().hashCode();
			hashCode += methods[i].getReturnType().getName().hashCode();
			hashCode += calcArgumentsHash(methods[i]);
		}

		classHash = hashCode;
	}

	private int calcArgumentsHash(Method method) {
		int res = 0;

		Class[] arguments = method.getParameterTypes();
		for (int i = 0; i < arguments.length; ++i) {
			// Argument order counts here, e.g. (int, long) and (long, int) hash differently.
			res = 31 * res + arguments[i].getName().hashCode();
		}

		return res;
	}

	/**
	 * Compare two methods.
	 *
	 * @param a First method to compare.
	 * @param b Second method to compare.
	 *
	 * @return -1, 0, +1.
	 */
	public int compare(Object a, Object b) {
		// Methods with equal names and parameter types compare as 0; Arrays.sort is stable, so
		// they keep their input order.
		if (a.equals(b)) {
			return 0;
		}

		Method methodA = (Method)a;
		Method methodB = (Method)b;
		int result = methodA.getName().compareTo(methodB.getName());

		return result == 0 ? compareSignatures(methodA.getParameterTypes(),
			methodB.getParameterTypes()) : result;
	}

	private int compareSignatures(Class[] argsA, Class[] argsB) {
		if (argsA.length != argsB.length) {
			// Shorter parameter lists sort first, e.g. foo(int) before foo(int, int).
			return argsA.length < argsB.length ? -1 : 1;
		}

		for (int i = 0; i < argsA.length; ++i) {
			int result = argsA[i].getName().compareTo(argsB[i].getName());
			if (result != 0) {
				return result;
			}
		}

		return 0;
	}
}

/*
 * Converts metatype attribute default values, given as string arrays, into typed Java objects, and
 * builds configuration dictionaries from object class definitions. makeObject chooses a scalar, a
 * Vector or an array by cardinality, and makeArray and makeVector convert each element through the
 * single-string makeObject. The ocdToDictionary overloads pass each attribute's default value,
 * type and cardinality through makeObject and store the non-null results under the attribute ID.
 * getSyntax maps entity-like type tokens to AttributeDefinition type constants.
 */
package com.zalnoren.mprm.util.metatype;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Dictionary;

import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

public class Util extends org.welnetra.services.metatype.Util {
	/**
	 * Class objects for the non-primitive array component types, looked up on first use by
	 * makeArray and reused afterwards.
	 */
	static Class stringClass, bigIntegerClass, bigDecimalClass;


	/**
	 * A ClassCastException, whether from the cast or from compareTo rejecting o2, is reported as
	 * an IllegalArgumentException naming o1's class. A null o1 throws NullPointerException.
	 */
	public static int compareObjects(Object o1, Object o2) throws IllegalArgumentException {
		try {
			return ((Comparable)o1).compareTo(o2);
		} catch(ClassCastException ccExc) {
			throw new IllegalArgumentException("Unsupported type: "+o1.getClass().getName());
		}
	}

	/**
	 * Cardinality 0 converts only value[0]. A negative cardinality gives a Vector and a positive
	 * one an array, both sized by value.length rather than by the cardinality. Example: {"1","2"}
	 * with INTEGER and cardinality -5 gives a Vector of Integers 1 and 2. A null or empty array
	 * gives null.
	 */
	public static Object makeObject(String[] value, int type, int cardinality) {
		if(value == null || value.length < 1) return null;
		if(cardinality == 0) return makeObject(value[0], type);
		if(cardinality < 0) return makeVector(value, type);
		return makeArray(value, type);
	}

	/**
	 * STRING values are returned as given, even when empty; for every other type an empty string
	 * gives null. Bad numbers throw NumberFormatException, and CHARACTER keeps only the first
	 * char. BOOLEAN is true only for "true" ignoring case, and an unknown type gives null.
	 */
	public static Object makeObject(String str, int type) {
		if(str == null) return null;
		if(type == AttributeDefinition.STRING) return str;
		if(str.length() == 0) return null;
	
		switch(type) {
			case AttributeDefinition.LONG: return new Long(str);
			case AttributeDefinition.INTEGER: return new Integer(str);
			case AttributeDefinition.BYTE: return new Byte(str);
			case AttributeDefinition.DOUBLE: return new Double(str);
			case AttributeDefinition.BIGINTEGER: return new BigInteger(str);
			case AttributeDefinition.BIGDECIMAL: return new BigDecimal(str);
			case AttributeDefinition.CHARACTER: return new Character(str.charAt(0));
			case AttributeDefinition.BOOLEAN: return Boolean.valueOf(str);
			case AttributeDefinition.FLOAT: return new Float(str);
			case AttributeDefinition.SHORT: return new Short(str);
		}
		return null;
	}    

	public static Object makeArray(String[] values, int type) {
		if(values == null) return null;
		Class arrayType;
		if(type == AttributeDefinition.STRING)
			arrayType = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
		else if(type == AttributeDefinition.INTEGER)
			arrayType = Integer.TYPE;
		else if(type == AttributeDefinition.LONG)
			arrayType = Long.TYPE;
		else if(type == AttributeDefinition.FLOAT)
			arrayType = Float.TYPE;
		else if(type == AttributeDefinition.DOUBLE)
			arrayType = Double.TYPE;
		else if(type == AttributeDefinition.BYTE)
			arrayType = Byte.TYPE;
		else if(type == AttributeDefinition.SHORT)
			arrayType = Short.TYPE;
		else if(type == AttributeDefinition.BIGINTEGER)
			arrayType = (bigIntegerClass == null)
		    			? (bigIntegerClass = classForName("java.math.BigInteger"))
		    			: bigIntegerClass;
		else if(type == AttributeDefinition.BIGDECIMAL)
			arrayType = (bigDecimalClass == null)
		    			? (bigDecimalClass = classForName("java.math.BigDecimal"))
		    			: bigDecimalClass;
		else if(type == AttributeDefinition.CHARACTER)
			arrayType = Character.TYPE;
		else if(type == AttributeDefinition.BOOLEAN)
			arrayType = Boolean.TYPE;
		else
			return null;

		// Array.set unwraps each wrapper into a primitive array, so for primitive types every
		// element must be non-empty: a null from makeObject makes Array.set throw
		// IllegalArgumentException. Example: {"3","4"} with LONG gives long[] {3, 4}.
		Object array_ = java.lang.reflect.Array.newInstance(arrayType, values.length);
		for (int i = 0; i < values.length; i++) {
			java.lang.reflect.Array.set(array_, i, makeObject(values[i], type));
		}
		return array_;
	}

	/**
	 * Elements that convert to null are kept as null entries, so positions match the input.
	 */
	public static java.util.Vector makeVector(String[] values, int type) { 
		if(values == null) return null;
		java.util.Vector vector = new java.util.Vector();
		for(int i=0; i<values.length; i++) 
			vector.addElement(makeObject(values[i], type));
		return vector;
	}

	/**
	 * Matching is exact and case-sensitive. "&dictionary;" returns 12, and any unknown token
	 * throws IllegalArgumentException. A null strType throws NullPointerException.
	 */
	public static int getSyntax(String strType) throws IllegalArgumentException {
		if(strType.equals("&int;"))
			return AttributeDefinition.INTEGER;
		if(strType.equals("&long;"))
			return AttributeDefinition.LONG;
		if (strType.equals("&short;"))
			return AttributeDefinition.SHORT;
		if (strType.equals("&byte;"))
			return AttributeDefinition.BYTE;
		if (strType.equals("&char;"))
			return AttributeDefinition.CHARACTER;
		if (strType.equals("&double;"))
			return AttributeDefinition.DOUBLE;
		if (strType.equals("&float;"))
			return AttributeDefinition.FLOAT;
		if (strType.equals("&biginteger;"))
			return AttributeDefinition.BIGINTEGER;
		if (strType.equals("&bigdecimal;"))
			return AttributeDefinition.BIGDECIMAL;
		if(strType.equals("&boolean;"))
			return AttributeDefinition.BOOLEAN;
		if(strType.equals("&string;"))
			return AttributeDefinition.STRING;
		if(strType.equals("&dictionary;"))
			return 12;
		throw new IllegalArgumentException("Illegal type " + strType);
	}

	public static java.util.Dictionary ocdToDictionary(org.osgi.service.metatype.ObjectClassDefinition ocd) {
		Dictionary info = new java.util.Hashtable();
		AttributeDefinition[] ad = ocd.getAttributeDefinitions(ObjectClassDefinition.ALL);
		if (ad != null) {
			for (int i = 0; i < ad.length; i++) {
				Object value_ = makeObject(ad[i].getDefaultValue(),
						ad[i].getType(),
						ad[i].getCardinality());

				// Skipping null results is required, because Hashtable.put throws
				// NullPointerException on a null value.
				if (value_ != null) {
					info.put(ad[i].getID(), value_);
				}
			}
		}
		return info;
	}

	/**
	 * Required attributes are processed before optional ones, so when an ID appears in both lists
	 * of mainOCD, the optional default replaces the required one.
	 */
	public static java.util.Dictionary ocdToDictionary(org.osgi.service.metatype.ObjectClassDefinition configObject,
			org.osgi.service.metatype.ObjectClassDefinition mainOCD) {
		Dictionary info = new java.util.Hashtable();
		AttributeDefinition[] mainAD = mainOCD.getAttributeDefinitions(ObjectClassDefinition.REQUIRED);
		AttributeDefinition[] configAD = configObject.getAttributeDefinitions(ObjectClassDefinition.REQUIRED);
		processAD(mainAD, configAD, info, true);
		mainAD = mainOCD.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL);
		configAD = configObject.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL);
		processAD(mainAD, configAD, info, false);
		return info;
	}

	/**
	 * The main definition decides which attributes appear and their type and cardinality. The
	 * first config attribute with the same ID supplies only the default value. Example: a main
	 * INTEGER "port" with default "80" and a config "port" with default "8080" store Integer 8080.
	 */
	protected static void processAD(AttributeDefinition[] mainAD, AttributeDefinition[] configAD,
			Dictionary info, boolean required) {
		if (mainAD != null) {
			for (int t = 0; t < mainAD.length; t++) {
				String mainId = mainAD[t].getID();
				AttributeDefinition defaultValueSupplier = mainAD[t];

				if (configAD != null) {
					for (int i = 0; i < configAD.length; i++) {
						if (mainId.equals(configAD[i].getID())) {
							defaultValueSupplier = configAD[i];
							break;
						}
					}
				}
                                
                                Object value_ = makeObject(defaultValueSupplier.getDefaultValue(),
								mainAD[t].getType(),
								mainAD[t].getCardinality());
				if (value_ != null) {
					info.put(mainId, value_);
				}
			}
		}
	}
        
        /**
         * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy field
         * lookups in makeArray need no try block.
         */
        static Class classForName(String className)
        {
          try
          {
            return Class.forName(className);
          }
          catch (ClassNotFoundException ex)
          {
            throw new NoClassDefFoundError(ex.getMessage());
          }
        }

}

/*
 * Names shared by the metatype parsing code: XML element and attribute names, a debug key, and the
 * type names that ADCreator.getType maps to syntax codes. ADCreator implements this interface so
 * it can use the names unqualified.
 */
package com.zalnoren.mprm.util.metatype.osgi;

public interface MTProviderConstants {
		
		public static final String DEBUG = "metatype.osgi";
		
		/**
		 * METADATA and LOCALIZATION lack the public modifier but, as interface fields, are still
		 * public, static and final.
		 */
		static final String METADATA = "MetaData";
	    static final String LOCALIZATION = "localization";
	    public static final String OCD = "OCD";
	    public static final String ICON = "Icon";
	    public static final String AD = "AD";
	    /**
	     * ADCreator reads CARDINALITY, MIN, MAX, DEFAULT, REQUIRED, ID, NAME, TYPE and DESCRIPTION
	     * from an AD tag, and LABEL and VALUE from each Option child.
	     */
	    public static final String CARDINALITY = "cardinality";
	    public static final String OPTION = "Option";
	    public static final String LABEL = "label";
	    public static final String VALUE = "value";
	    public static final String MIN = "min"; 
	    public static final String MAX = "max";
	    public static final String TYPE = "type";
	    public static final String SIZE = "size";
	    public static final String ID = "id";
	    public static final String NAME = "name";
	    public static final String DESCRIPTION = "description";
	    public static final String RESOURCE = "resource";
	    public static final String PID = "pid";
	    public static final String DEFAULT = "default";
	    public static final String ADREF = "adref";
	    public static final String CONTENT = "content";
	    public static final String FACTORY = "factoryPid";
	    public static final String BUNDLE = "bundle";
	    public static final String OPTIONAL = "optional";
	    public static final String OBJECT = "Object";
	    public static final String OCDREF = "ocdref";
	    public static final String ATTRIBUTE = "Attribute";
	    public static final String DESIGNATE = "Designate";
	    public static final String MERGE = "merge";
	    /**
	     * An AD without this attribute is treated as required.
	     */
	    public static final String REQUIRED = "required";
	    
	    /**
	     * Compared ignoring case in ADCreator.getType, where, for example, Integer gives 3 and
	     * Boolean gives 11; any other name is rejected.
	     */
	    public static final String INTEGER = "Integer";
	    public static final String STRING = "String";
	    public static final String FLOAT = "Float";
	    public static final String DOUBLE = "Double";
	    public static final String BYTE = "Byte";
	    public static final String LONG = "Long";
	    public static final String CHAR = "Char";
	    public static final String BOOLEAN = "Boolean";
	    public static final String SHORT = "Short";
	   
}

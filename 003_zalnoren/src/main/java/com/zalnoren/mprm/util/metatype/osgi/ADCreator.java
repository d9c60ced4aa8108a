/*
 * Builds an ADefinitionInfo from one attribute-definition Tag. It validates and reads the tag's
 * attributes, maps the type name to a numeric syntax code, splits the default value and collects
 * label/value pairs from child Option tags. Any validation failure throws IllegalArgumentException
 * with the tag's line number. The optional flag and min/max range are applied after construction
 * through ADefinitionInfo's setters.
 */
package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.util.xml.Tag;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ADCreator implements MTProviderConstants{
	
	public static ADefinitionInfo handleAttributeDefinition(Tag tag) {
		
		//get attribute names
		Enumeration en = tag.getAttributeNames();
		Vector attrNames = new Vector(5,2);
		if(en != null) {
			while(en.hasMoreElements()) {
				attrNames.addElement(en.nextElement());
			}
		}
				
		
		//gather all attributes
		String adname = tag.getAttribute(NAME);
	   
		String description = tag.getAttribute(DESCRIPTION);
		  
		String id = tag.getAttribute(ID);
		if(id == null) {
			throw new IllegalArgumentException(
					"Missing or empty valued attribute 'id' at line "+tag.getLine());
		}
		
		String attr = tag.getAttribute(TYPE);
		if(attr == null) {
			throw new IllegalArgumentException(
					"Missing attribute 'type' at line "+tag.getLine());
		}
		int type = getType(attr);
		
		attr = tag.getAttribute(CARDINALITY);
		// An absent cardinality means 0; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int cardinality = attr == null ? 0 :Integer.parseInt(attr);
		
		String min = tag.getAttribute(MIN);
		
		String max = tag.getAttribute(MAX);
		
		String defaults = tag.getAttribute(DEFAULT);
		
		// A missing default is rejected only when cardinality is written explicitly as 0; with no
		// cardinality attribute at all it passes and def becomes {null}.
		if(defaults == null && attrNames.contains(CARDINALITY) && cardinality == 0) {
			throw new IllegalArgumentException("Default value cannot be " +
					"null when cardinality is zero on : "+tag.getLine()+" line.");
		}
		
		// Cardinality 0 keeps the default whole; any other value splits it on commas, so "1,2,3"
		// gives three strings.
		String[] def = cardinality == 0 ? 
				new String[] {defaults} : 
					separateString(defaults);
		
		attr = tag.getAttribute(REQUIRED);
		// An absent attribute means required; otherwise only a case-insensitive "true" keeps it
		// required, and any other text, such as "yes", makes it optional.
		boolean required = attr == null ? true : Boolean.valueOf(attr).booleanValue();
		
		Vector values = null;
		Vector labels = null;
		
		int size = tag.size();
		for(int i = 0; i < size; i++) {
			Tag tmp = tag.getTagAt(i);
			// Only children named Option, in any case, count. Labels and values grow in step, so
			// index i of each belongs to the same option.
			if(OPTION.equalsIgnoreCase(tmp.getName())) {
				
				String label = tmp.getAttribute(LABEL);
				if(label == null) {
					throw new IllegalArgumentException(
							"Missing or empty valued attribute 'label' at Line "+
							tag.getLine());
				}
				
				String value = tmp.getAttribute(VALUE);
				if(value == null) {
					throw new IllegalArgumentException(
							"Missing or empty valued attribute 'value' at line "+
							tag.getLine());
				}
				
				if(labels == null) {
					labels = new Vector(5);
					values = new Vector(5);
				}
				
				labels.addElement(label);
				values.addElement(value);
			}
		}
		
		ADefinitionInfo ad = new ADefinitionInfo(
				adname, id, description,
				type, cardinality, 
				toStringArray(values), toStringArray(labels), 
				def, null);
		
		if(!required) {
			ad.setOptional();
		}
		
		if(min != null || max != null) {
			ad.setRange(min, max);
		}
		
		return ad;
	}
	
	
	/**
	 * Returns null rather than an empty array for a null or empty vector, so an AD without options
	 * passes null arrays.
	 */
	private static final String[] toStringArray(Vector inVector) {
		String[] toReturn = null;
		if(inVector == null || inVector.size() == 0) return toReturn;
		toReturn = new String[inVector.size()];
		inVector.copyInto(toReturn);
		return toReturn;
	}
	
	//maps the type name to the metatype syntax code
	private static int getType(String type) {
		// Names are matched ignoring case, so "integer" and "INTEGER" both give 3; an unknown name
		// throws.
		if(type.equalsIgnoreCase(STRING)) {
			return 1;
			
		} else if(type.equalsIgnoreCase(LONG)) {
			return 2;
			
		} else if(type.equalsIgnoreCase(DOUBLE)) {
			return 7;
			
		} else if(type.equalsIgnoreCase(FLOAT)) {
			return 8;
			
		} else if(type.equalsIgnoreCase(INTEGER)) {
			return 3;
			
		} else if(type.equalsIgnoreCase(BYTE)) {
			return 6;
			
		} else if(type.equalsIgnoreCase(CHAR)) {
			return 5;
			
		} else if(type.equalsIgnoreCase(BOOLEAN)) {
			return 11;
			
		} else if(type.equalsIgnoreCase(SHORT)) {
			return 4;
			
		} else {
			throw new IllegalArgumentException(
					"Wrong valued attribute type : 'type'");
		}
	}
	
	/**
	 * StringTokenizer drops empty tokens and keeps spaces: "a, b,,c" gives "a", " b", "c". Null
	 * input, or one with no tokens such as "" or ",,", gives null.
	 */
	static final String[] separateString(String str) {
		if(str == null) return null;
		
		int count = 0;
		StringTokenizer tokenizer = 
			new StringTokenizer(str, ","); //$NON-NLS-1$
		if((count = tokenizer.countTokens()) <= 0) return null;
		String[] array = new String[count];
		int ix = 0;
		while(tokenizer.hasMoreTokens()) {
			array[ix] = tokenizer.nextToken();
			ix++;
		}
		return array;
	}

}

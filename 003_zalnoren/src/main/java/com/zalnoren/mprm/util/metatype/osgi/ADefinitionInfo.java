/*
 * Extends AttributeInfo with a required flag and with setters that let same-package or subclass
 * code, such as ADCreator, fill in fields after construction.
 */
package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.mprm.util.metatype.AttributeInfo;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.util.Properties;

public class ADefinitionInfo extends AttributeInfo {
	
	/**
	 * Starts true; setOptional is the only shown way to change it, and nothing shown sets it back.
	 */
	boolean required = true;
	
	public ADefinitionInfo() {
		
	}
	
	public ADefinitionInfo(
			String name, String id, String description,
			int syntax, int cardinality, 
			String[] values, String[] labels, 
			String[] defaults, Properties properties) {
		super(name, id, description, syntax, cardinality,
				values, labels, defaults, properties);
	}
	
	public void setOptional() {
		required =  false;
	}

	
	/**
	 * Stores the bounds under minValue and maxValue in the inherited properties, creating that
	 * dictionary on first use.
	 */
	void setRange(String min, String max) {
		if(properties == null) {
			properties = new ExternalizableDictionary(3);
		}
		
		properties.put("minValue", min); //$NON-NLS-1$
		properties.put("maxValue", max); //$NON-NLS-1$
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	protected void setDescription(String description) {
		this.description = description;
	}
	
	protected void setLabels(String[] labels) {
		this.labels = labels;
	}
	
	protected void setID(String id) {
		this.id = id;
	}
	
	protected int getSyntax() {
		return syntax;
	}
	
	/**
	 * Stores vals as the default values.
	 */
	protected void setValues(String[] vals) {
		this.defaults = vals;
	}

}

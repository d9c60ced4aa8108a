package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.mprm.util.metatype.ObjectClassInfo;
import com.zalnoren.util.hash.HashIntObjNS;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.service.metatype.AttributeDefinition;

/**
 * Holds attributes of the ObjectClassDefinition from the XML schema,
 * together with the locale it is localized for and the config objects
 * created from factory designates.
 */
public class OCDefinition extends ObjectClassInfo{
	/**
	 * This field is null until localized. It then holds "*" or the locale suffix taken from the
	 * property file name.
	 */
	String locale = null;
	//The configs are instances of OCDefinition too.
	Vector configs = new Vector(5, 2);			

	/**
	 * Maps adref to the 'content' string. It is set only by a non-factory Designate and is shared
	 * by all localized copies.
	 */
	public Hashtable adContent;
	
	/**
	 * Maps adref to a Vector of nested value strings, with the same rules as adContent.
	 */
	public Hashtable adValues;

	 /**
     * Constructor which initializes the attributes
     * with the provided values.
     *
     * @param name descriptive name about the type of objects it defines.
     * @param id unique identifier of this definition.
     * @param description additional description about the usage of this definition.
     * @param required an array of the required AttributeDefinition instances.
     * @param optional an array of the optional AttributeDefinition instances.
     * @param input an array of the input AttributeDefinition instances.
     * @param output an array of the output AttributeDefinition instances.
     * @param icons a HashIntObjNS of icons which holds the resource name for the icon
     *              that corresponds to the value of the size(key)
     * @param nestedOCDs an array of embedded OCDefinition instances.
     * @param modifiers properties which are set as attributes for the OCD element
     */
	public OCDefinition(String name, String id,
			String description, AttributeDefinition[] required,
			AttributeDefinition[] optional, AttributeDefinition[] input, 
			AttributeDefinition[] output, HashIntObjNS icons, OCDefinition[] nestedOCDs, 
			Dictionary modifiers){
		this.id = id;
		this.name = name;
		this.description = description;
		this.required = required;
		this.optional = optional;
		this.input = input;
		this.output = output;
		this.icons = icons;
		this.nestedOCDs = nestedOCDs;
		this.modifiers = modifiers;
	}
	
	protected void setID(String id){
		this.id = id;
	}
	
	protected void setName(String name){
		this.name = name;
	}
	
	protected void setDescription(String description){
		this.description = description;
	}
	
	protected Dictionary getModifiers(){
		return modifiers;
	}
			
	protected void setRequired(AttributeDefinition[] required){
		this.required = required;
	}
	
	protected void setOptional(AttributeDefinition[] optional){
		this.optional = optional;
	}
		
	protected boolean isFactory(){
		return isFactoryConfig();
	}
	
	void addConfig(OCDefinition ocdConfig){
		configs.addElement(ocdConfig);
	}
}

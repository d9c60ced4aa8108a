/*
 * Parses a metatype XML stream into object class definitions, making one localized copy of each
 * OCD per locale and keying the result by the OCD's final PID. parse gives the stream to XMLParser
 * with a new instance as listener. startTag reads the MetaData localization and loads the matching
 * property files from the supplied entries. endTag builds each OCD from its finished subtree and
 * applies each Designate to the OCDs already stored. The ocds and designates tables collect this
 * state during parsing, and parse then merges them, attaching an OCD's factory config objects to
 * every one of its localized copies.
 */
package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.bundles.LocalizationUtilities;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.xml.ExTagListener;
import com.zalnoren.util.xml.Tag;
import com.zalnoren.util.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

public class OCDCreator implements MTProviderConstants, ExTagListener{
	
	/**
	 * Maps each OCD id attribute to its array of localized copies; a later OCD with the same id
	 * replaces the earlier entry.
	 */
	private Hashtable ocds = new Hashtable(1);
	/**
	 * The MetaData localization attribute; property file names must start with this value followed
	 * by an underscore.
	 */
	private String localization = null;
	/**
	 * Maps a locale name to its Properties, filled at the MetaData start tag; it is null when
	 * there is no localization.
	 */
	private Hashtable localizationProps = null;
	/**
	 * Bundle entries keyed by entry name; getLocaleProps casts their values to byte[] property
	 * file contents.
	 */
	private Hashtable dirEntries;
	/**
	 * Maps an ocdref to the Vector of config objects that factory designates produced for that
	 * OCD.
	 */
	private Hashtable designates = null;
	
	private OCDCreator(Hashtable dirEntries){
		this.dirEntries = dirEntries;
		designates = new Hashtable(5, 2);
	}
	
	/**
	 * Returns null both when the document defines no OCD and when reading fails with IOException;
	 * other exceptions thrown from the tag callbacks are not caught here.
	 */
	public static Hashtable parse (String xmlName, InputStream xml, Hashtable entries){
		OCDCreator listener = new OCDCreator(entries);
		try {
			//parser the xml data
			XMLParser.parseXML (xml, listener, -1);
			//if there're no object definitons
			if (listener.ocds.size() == 0){
				return null;
			}
			Hashtable res = new Hashtable(listener.ocds.size());
			Enumeration en = listener.ocds.keys();
			while (en.hasMoreElements()){
				Object ocdref = en.nextElement();
				//obtain all designates for this oc
				Vector configs = (Vector) listener.designates.get(ocdref);
				OCDefinition[] tmp = (OCDefinition[]) listener.ocds.get(ocdref);
				// A Designate sets the same id on every localized copy, so the first copy gives
				// the key; localizeOCD always returns at least one copy.
				String pid = tmp[0].getID();
				// All copies get the same configs Vector reference, or null when no factory
				// designate referenced this OCD.
				for (int i = 0; i < tmp.length; i++){
					tmp[i].configs = configs;
				}
				// The key is the factoryPid or pid of a matching Designate, otherwise the OCD id,
				// so two OCDs ending with the same pid replace each other in the result.
				res.put(pid, tmp);
			}
			return  res;
		} catch (IOException e) {
			Log.warning("metatype.osgi",  
					"Error occures while processing '" + xmlName + 
					"'. Details: " , e);
			return null;
		} 
	}

	/**
	 * Only the MetaData start tag matters here; loading the locale properties before any nested
	 * OCD end tag lets localizeOCD find them.
	 */
	public void startTag(Tag xml) throws IllegalArgumentException {
		String tagName = xml.getName();
		if ("MetaData".equalsIgnoreCase(tagName)){
			//check if there's localization
			localization = xml.getAttribute("localization");
			localizationProps = getLocaleProps();
		}
	}
		
	/**
	 * @see com.zalnoren.util.xml.ExTagListener#endTag(Tag)
	 */
	public void endTag(Tag xml) throws IllegalArgumentException {
		String tagName = xml.getName();
		// OCDs are handled at the end tag, so all their Icon and AD children are already in the
		// tag.
		if ("OCD".equalsIgnoreCase(tagName)){
			//parser this OCD definition info
			OCDefinition ocd =  handleObjectDefinition(xml);
			OCDefinition[] localizedOCDs = localizeOCD(ocd);
			ocds.put(ocd.getID(), localizedOCDs);
		}
		
		if ("Designate".equalsIgnoreCase(tagName)){
			// The Designate is resolved against the OCDs stored so far, so it only affects OCDs
			// that closed before it.
			handleDesignate(xml, ocds);
		}
	}
	
	/**
     * Helper method which parses and constructs an instance of OCDefinition
     * according to the given OCD tag.
     *
     * @param tag the XML element storing the needed data.
     * @return an object model of ObjectClassDefinition interface.
    */
	public static OCDefinition handleObjectDefinition(Tag tag) {
    	// Icons and the AD vectors are created lazily; an OCD without icons keeps null icons, and
    	// an absent AD list becomes a null array.
    	HashIntObjNS icons = null;
    	Vector required = null;
    	Vector optional = null;
    	String name = tag.getAttribute("name");
    	if (name == null || name.length() == 0){
    		throw new IllegalArgumentException(
    				"'name' attribute of 'OCD' tag is missing. Line "
    				+ tag.getLine());
    	}
    	String description = tag.getAttribute("description");
        String id = tag.getAttribute("id");
        if (id == null || id.length() == 0){
    		throw new IllegalArgumentException(
    				"'id' attribute of 'OCD' tag is missing. Line "
    				+ tag.getLine());
    	}
        boolean hasAD = false;
    	for (int i = 0; i < tag.size(); i++){
    		Tag t = tag.getTagAt(i);
    		//it's an icon
    		if ("Icon".equalsIgnoreCase(t.getName())){
    			// An Icon needs a size that parses as an int and a non-empty resource; the
    			// resource path is stored under that size.
    			String iSize = t.getAttribute("size");
        		if (iSize == null){
        			throw new IllegalArgumentException(
        					"Missing or empty valued attribute 'size'. Line "
        					+ t.getLine());
        		}
        		int size;
        		try{
        			size = Integer.parseInt(iSize);
        		}catch(NumberFormatException nf_exc){
        			throw new IllegalArgumentException(
        					"Illegal 'size' attribute value '" + iSize + "'. Line " 
        					+ t.getLine());
        		}
        		String iPath = t.getAttribute("resource");
        		if (iPath == null || iPath.length() == 0){
        			throw new IllegalArgumentException(
        					"Empty valued 'resource' attribute. Line " 
        					+ t.getLine());
        		}
        		if (icons == null){
        			icons = new HashIntObjNS(1, 1.0);
        		}
        		icons.put(size, iPath);
        	//it's ad definition
    		}else if ("AD".equalsIgnoreCase(t.getName())){
    			ADefinitionInfo ad = ADCreator.handleAttributeDefinition(t);
    			hasAD = true;
    			// The required flag from ADCreator decides which of the two arrays the AD ends up
    			// in.
    			if (ad.required){
    				if (required == null){
    					required = new Vector(3);
    				}
    				required.addElement(ad);
    			} else {
    				if (optional == null){
    					optional = new Vector(3);
    				}
        			optional.addElement(ad);
    			}	
    		} else {
    			// Any child of OCD other than Icon or AD (matched case-insensitively) is rejected.
    			throw new IllegalArgumentException("Unknown element at line: "
    					+ t.getLine());
    		}
    	}
    	//validate data
    	if (!hasAD){
    		throw new IllegalArgumentException(
    				"At least one AttributeDefinition is REQUIRED at line: " + tag.getLine());
    	}
    	// Input, output, nested OCDs and modifiers stay null; localizeOCD sets the locale later.
    	OCDefinition ocdImpl = new OCDefinition(name, id, description, 
    			toADefinitionArray(required), toADefinitionArray(optional), 
    			null,	null, icons, null, null);
    	return ocdImpl;
    }
	
	/**
	 * Handles a Designate element: binds the values given in its single Object
	 * element to the referenced OCDs, or for factory designates creates config
	 * objects for them.
	 */
	public void handleDesignate(Tag tag, Hashtable ocdTable){
		String pid = tag.getAttribute("pid");
    	String fpid = tag.getAttribute("factoryPid");
    	// Factory mode depends only on factoryPid being present; otherwise fpid falls back to pid,
    	// and fpid becomes the id of the referenced OCD copies.
    	boolean factory = (fpid != null);
    	if (fpid == null){
    		fpid = pid;
    	}
		//there must be exactly one tag - Object
    	if (tag.size() != 1){
			throw new IllegalArgumentException(
					"Error: One OBJECT is required! At Designate tag at line: " + 
					tag.getLine() + '.');
    	}
    	//validate it
    	Tag obj = tag.getTagAt(0);
    	// Unlike the other tag names here, Object is matched case-sensitively.
    	if (!"Object".equals(obj.getName())){
			throw new IllegalArgumentException(
					"Error: One OBJECT is required! At Designate tag at line: " + 
					tag.getLine() + '.');
    	}
    	String ocdref = obj.getAttribute("ocdref");
		Hashtable adcontent = new Hashtable(5, 2);
		Hashtable advalues  = new Hashtable(5, 2);
    	// Content and nested values are gathered per adref. A repeated adref replaces the earlier
    	// content but appends to the same values Vector; for example, two Attribute tags for adref
    	// x with values a and b give x → [a, b].
    	for(int i = 0; i < obj.size(); i++){
			Tag attribute = obj.getTagAt(i);
			String adref = attribute.getAttribute("adref");
			String content = attribute.getAttribute("content");
			if (adref == null){
				// A missing adref raises IllegalStateException rather than the
				// IllegalArgumentException used elsewhere.
				throw new IllegalStateException("Error : 'Attribute' tag must have 'adref' arrtibute!");
			}
			if (content != null){
				adcontent.put(adref, content);
			}
			for (int ii = 0; ii < attribute.size(); ii++){
				Tag value = attribute.getTagAt(ii);
				Vector vals = (Vector) advalues.get(adref);
				if (vals == null){
					vals = new Vector(5, 2);
					advalues.put(adref, vals);
				}
				vals.addElement(value.getContent());
			}
    	}
		// An unknown ocdref gives null and a size of 0, so the loop does nothing.
		OCDefinition[] tmp = (OCDefinition[]) ocdTable.get(ocdref);
		int size = tmp != null ? tmp.length : 0;
		for (int i = 0; i < size; i++) {
			if (tmp[i].getName() == null){
				//'name' attribute is optional, 
				//so use the pid's value as the default
				tmp[i].setName(fpid);
			}
			// Each Designate overwrites the id and factory flag, so the last of several Designates
			// for one OCD decides them, while config objects from factory ones accumulate in
			// designates.
			tmp[i].setID(fpid);
			tmp[i].setFactoryConfig(factory);
			if (factory){
				// One config object is made per localized copy, so each locale has its own.
				OCDefinition configObj = 
					createConfigObject(tmp[i], pid, adcontent, advalues);
				Vector configs = (Vector) designates.get(ocdref);
				if (configs == null){
					configs = new Vector(5, 2);
					designates.put(ocdref, configs);
				}
				//only config objects that differ from the main OCD are kept
				if (!equalsOCD(tmp[i], configObj)){
					configs.addElement(configObj);
				}
			} else{
				// For a plain designate, the collected values are stored directly on the copies,
				// and all copies share the same two tables.
				tmp[i].adContent = adcontent;
				tmp[i].adValues = advalues;
			}
		}
    }
	
	/**
	 * Iterates through vector elements and creates an array of ADefinitionInfo
	 * @param inVector containing ADefinitionInfo elements
	 * @return ADefinitionInfo[], or null if the vector is null or empty
	 */ 
	private static final ADefinitionInfo[] toADefinitionArray (Vector inVector){
		ADefinitionInfo[] toReturn = null;
		// An empty vector yields null rather than a zero-length array.
		if (inVector != null && inVector.size() != 0){
			toReturn = new ADefinitionInfo[inVector.size()];
			inVector.copyInto(toReturn);				
		}
		return toReturn;
	}
	
	/**
	 * Reads the localization property files found among the bundle entries,
	 * keyed by locale name. Returns null if the MetaData tag has no localization.
	 */
	private Hashtable getLocaleProps(){
		if (localization == null){
			return null;
		}
		int lLength = localization.length();
		Hashtable result = new Hashtable(5, 2);
		Enumeration en = dirEntries.keys();
		while (en.hasMoreElements()){
			String entryName = (String) en.nextElement();
			// Only the part after the last '/' is compared; for example,
			// OSGI-INF/l10n/bundle_en_US.properties gives bundle_en_US.properties.
			int index = entryName.lastIndexOf('/');
			String propsFileName = entryName;
			if (index > 0){
				propsFileName = entryName.substring(index + 1);
			}
			//now we must check if the name of the actual prop file
			//is like: [propFileRoot]_[localeName][.properties, .xml...]
			if (propsFileName.startsWith(localization + '_')){
				// The locale is the text between the underscore and the first dot. Example:
				// localization "bundle" (lLength 6) and bundle_en_US.properties put the dot at 12,
				// which is greater than 6, so the locale is substring(7, 12) = "en_US". A name
				// without a dot gives -1 and is skipped.
				index = propsFileName.indexOf('.');
				if (index > lLength){
					String locale = propsFileName.substring(lLength + 1, index);
					Properties props = null;
					try {
						// A file that fails to read is logged at debug level and left out, so it
						// does not stop the parse.
						props = LocalizationUtilities.readProperties((byte[]) dirEntries.get(entryName));  					
					} catch (Exception ex) {
						Log.debug("metatype.osgi", ex);
					}
					if (props != null){
						result.put(locale, props);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates one localized copy of the OCD per available locale, or marks
	 * the OCD as locale independent if there are no localization properties.
	 */
	private OCDefinition[] localizeOCD(OCDefinition ocd){
		// Without usable properties, a single copy with locale "*" stands for all locales.
		if (localization == null || localizationProps == null || localizationProps.isEmpty()){
			ocd.locale = "*";
			return new OCDefinition[]{ocd};
		}
		Vector v = new Vector(5, 2);
		Enumeration en = localizationProps.keys();
		//there will be many OCDs, representing the same OCD element iterating 
		//through the localization properties
		while (en.hasMoreElements()){
			String locale = (String) en.nextElement();
			Properties props = (Properties) localizationProps.get(locale);
			// Each locale works on a deep copy because the localization below changes names,
			// descriptions and labels in place; shared objects would let one locale's text
			// overwrite another's.
			OCDefinition tmp = copyOCDefinition(ocd);
			tmp.locale = locale;
			localizeOCD(tmp, props);
			v.addElement(tmp);
		}
		OCDefinition[] result = new OCDefinition[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * Tries to localize all OCDefinition info using the MetaData localiztion properties.
	 * @param ocdefinition to localize
	 */
	private void localizeOCD(OCDefinition ocdefinition, Properties props){
		//traverse basic info-elements: name and description
		String tmp = null;
		//localize 'name'
		String str = ocdefinition.getName();
		if (str != null){
			// Only values of the form %key are looked up, with the % removed; a missing key leaves
			// "%key" unchanged.
			if (str.startsWith("%")){
				tmp = props.getProperty(str.substring(1));
				if (tmp != null){
					ocdefinition.setName(tmp);
				}
			}
		}
		//localize 'description'
		str = ocdefinition.getDescription();
		if (str != null){
			if (str.startsWith("%")){
				tmp = props.getProperty(str.substring(1));
				if (tmp != null){
					ocdefinition.setDescription(tmp);
				}
			}
		}
		//localize required
		AttributeDefinition[] ad = ocdefinition.getAttributeDefinitions(ObjectClassDefinition.REQUIRED);
		ad = localizeAD(ad, props);
		ocdefinition.setRequired(ad);
		//localize optional
		ad = ocdefinition.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL);
		ad = localizeAD(ad, props);
		ocdefinition.setOptional(ad);
	}
	
	/**
	 * Tries to localize all ADefinitionInfos using the MetaData localiztion properties.
	 */
	private AttributeDefinition[] localizeAD(AttributeDefinition[] ad, Properties props){
		// Null or empty input is returned as is, so a null optional array stays null.
		if (props == null || ad == null || ad.length == 0){
			return ad;
		}
		AttributeDefinition[] result = new AttributeDefinition[ad.length];
		String tmp = null;
		String str = null;
		for (int i = 0; i < ad.length; i++){
			// The cast relies on the ADs having been built by ADCreator or copyADefinitionInfo.
			ADefinitionInfo adinfo = (ADefinitionInfo) ad[i];
			//traverse basic info-elements: name, description and option labels
			//localize 'name'
			str = adinfo.getName();
			if (str != null){
				if (str.startsWith("%")){
					tmp = props.getProperty(str.substring(1));
					if (tmp != null){
						adinfo.setName(tmp);
					}
				}
			}
			//localize 'description'
			str = adinfo.getDescription();
			if (str != null){
				if (str.startsWith("%")){
					tmp = props.getProperty(str.substring(1));
					if (tmp != null){
						adinfo.setDescription(tmp);
					}
				}
			}
			//localize 'option labels'
			String[] labels = adinfo.getOptionLabels();
			int size1 = labels == null ? 0 : labels.length;
			for (int k = 0; k < size1; k++){
				// Labels are replaced in the array from getOptionLabels and then set back with
				// setLabels.
				if (labels[k].startsWith("%")){
					tmp = props.getProperty(labels[k].substring(1));
					if (tmp != null){
						labels[k] = tmp;
					}
				}
			}
			adinfo.setLabels(labels);
			//put the localized ad into the result array
			result[i] = adinfo;
		}
		return result;
	}
	
	private static OCDefinition copyOCDefinition(OCDefinition from){
		AttributeDefinition[] tmp = from.getAttributeDefinitions(ObjectClassDefinition.REQUIRED);
		// A size of -1 marks a null array, so the copy keeps null instead of getting an empty
		// array, and the loop does not run.
		int size = tmp == null ? -1 : tmp.length; 
		AttributeDefinition[] req = size == -1 ? null : new AttributeDefinition[size];
		for (int i = 0; i < size; i++){
			ADefinitionInfo info = (ADefinitionInfo) tmp[i];
			req[i] = copyADefinitionInfo(info);
		}	
		tmp = from.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL);
		size = tmp == null ? -1 : tmp.length; 
		AttributeDefinition[] opt = size == -1 ? null : new AttributeDefinition[size];
		for (int i = 0; i < size; i++){
			ADefinitionInfo info = (ADefinitionInfo) tmp[i];
			opt[i] = copyADefinitionInfo(info);
		}
		Dictionary modtmp = from.getModifiers();
		Hashtable mod = null;
		// Modifiers are copied entry by entry into a new Hashtable, so later changes to the copy's
		// table do not reach the source.
		if (modtmp != null){
			mod = new Hashtable(5, 2);
			Enumeration en = modtmp.keys();
			while (en.hasMoreElements()){
				Object key = en.nextElement();
				mod.put(key, modtmp.get(key));
			}
		}
		// The locale is not passed on; callers set it after copying.
		return new OCDefinition(from.getName(), from.getID(), 
				from.getDescription(), req, opt,
				null, null, from.getIcons(), null, mod);
	}
	
	private static ADefinitionInfo copyADefinitionInfo(ADefinitionInfo from){
			// Labels, values and defaults are copied into new arrays, so editing labels on a copy
			// leaves the source arrays unchanged.
			String[] labels = null;
			String[] stmp = from.getOptionLabels();	
			if (stmp != null){
				labels =new String[stmp.length];	
				for (int ii = 0; ii < stmp.length; ii++) { 
					labels[ii] = stmp[ii];
				}
			}
			String[] values = null; 
			stmp = from.getOptionValues();
			if (stmp != null){
				values = new String[stmp.length];
				for (int ii = 0; ii < stmp.length; ii++) {
					values[ii] = stmp[ii];
				}		
			}
			String[] defaults = null;
			stmp = from.getDefaultValue();
			if (stmp != null){
				defaults = new String[stmp.length];
				for (int ii = 0; ii < stmp.length; ii++) {
					defaults[ii] = stmp[ii];
				}
			}
			return new ADefinitionInfo(from.getName(), from.getID(), from.getDescription(),
					   from.getSyntax(), from.getCardinality(), values,
					   labels, defaults, null);
	}
	
	/**
	 * For a factory designate creates a copy of the given ocd, named by the pid,
	 * whose attribute values are taken from the designate's Object element.
	 */
	private static OCDefinition createConfigObject(OCDefinition main, String pid, 
			Hashtable adcontent, Hashtable advalues){
		OCDefinition tmp = copyOCDefinition(main);
		// The config object is named by the designate's pid rather than the factoryPid used as the
		// OCD id.
		tmp.setName(pid);
		AttributeDefinition[] ad = tmp.getAttributeDefinitions(ObjectClassDefinition.ALL);
		for (int i = 0; ad != null && i < ad.length; i++){
			ADefinitionInfo info = (ADefinitionInfo) ad[i];
			// The content attribute wins over nested values: content is split by
			// ADCreator.separateString, and nested values keep document order. An AD with neither
			// keeps the values copied from main.
			Object value = adcontent.get(info.getID());
			if (value != null){
				info.setValues(ADCreator.separateString((String) value));
			} else {
				//no 'content' attribute, use the nested values if any
				value = advalues.get(info.getID());
				if (value != null){
					Vector v = (Vector) value;
					info.setValues((String[]) v.toArray(new String[v.size()]));
				}
			}
		}
		tmp.setConfigObject(true);
		return tmp;
	}
	  
	private boolean equalsOCD(OCDefinition mainODC, OCDefinition configOCD){
		AttributeDefinition[] mainad = 
			mainODC.getAttributeDefinitions(ObjectClassDefinition.ALL);
		AttributeDefinition[] configad = 
			configOCD.getAttributeDefinitions(ObjectClassDefinition.ALL);
		//check for a null condition
		if (mainad == null){
			if (configad == null){
				return true;
			} 
			return false;
		}
		// Each main AD needs a config AD with the same ID that equalsAD accepts; a main AD with no
		// match makes the two unequal.
		for (int i = 0; i < mainad.length; i++){
			int configIndex = 0;
			while (configIndex < configad.length) {
				if (mainad[i] != null && configad[configIndex] != null
						&& mainad[i].getID().equals(configad[configIndex].getID())){
					if (!equalsAD(mainad[i], configad[configIndex])){
							return false;
					}
					break;
				}
				configIndex++;
			}
			if (configIndex == configad.length){
				return false;
			}
		}
		return true;
	}
	  
	private boolean equalsAD(AttributeDefinition ad1, AttributeDefinition ad2){
		if (ad1 == null){
			if (ad2 == null){
				return true;
			}
			return false;
		}
		// Cardinality, type and the text fields must match exactly; defaults, labels and option
		// values are compared ignoring order via arraysEquals.
		return ad1.getCardinality() == ad2.getCardinality()
				&& strEquals(ad1.getDescription(), ad2.getDescription())
				&& strEquals(ad1.getID(), ad2.getID())
				&& strEquals(ad1.getName(), ad2.getName())
				&& ad1.getType() == ad2.getType()
				&& arraysEquals(ad1.getDefaultValue(), ad2.getDefaultValue())
				&& arraysEquals(ad1.getOptionLabels(), ad2.getOptionLabels())
				&& arraysEquals(ad1.getOptionValues(), ad2.getOptionValues());
	}
	
	private static boolean strEquals(String s1, String s2){
		if (s1 == null){
			return s2 == null;
		}
		return s1.equals(s2);
	}
	  
	public static boolean arraysEquals(String[] array1, String[] array2){
		// The same reference, including both null, counts as equal.
		if (array1 == array2){
			return true;
		}
		if (array1 == null || array2 == null 
				|| array1.length != array2.length){
			return false;
		}
		// The comparison ignores order and counts duplicates, with each element of array1 claiming
		// an unused equal element of array2. Example: [a,b,a] against [a,a,b] takes indexes 0, 2
		// and 1, so true; [a,a] against [a,b] fails on the second a, because index 0 is used and b
		// differs.
		boolean[] used = new boolean[array2.length];
		for(int i = 0; i < array1.length; i++){
			int j = 0;
			while (j < array2.length && (used[j] || !strEquals(array1[i], array2[j]))){
				j++;
			}
			if (j == array2.length){
			 return false;
			}
			used[j] = true;
		}
		return true;
	 }
}

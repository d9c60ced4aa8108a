package com.zalnoren.mprm.admin.impl.cup.radmin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnitListener;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.MetaTypeProvider;

/**
 * Caches the control unit types and versions, and the metadata fetched from the remote
 * administrator. Builds the parent and sub type tables from the defaults of the
 * "mbs.control.parent.type" attribute. It listens for control unit events so that cached data is
 * dropped when units change.
 */
public class MetaDataManipulator implements ControlUnitListener {
	
		/** Event filter for registering the listener 
		 * for control unit remote events */
		public static final String EVENT_FILTER=
			"(|(mbs.control.event.type=3)(mbs.control.event.type=4))";
		/** Proxy for the remote administrator */
		private RemoteCUAdminImpl cuAdmin;
		/** List with control unit types and versions */
		private String[][] types_versions;
		/** List with metadatas wrappers */
		private Hashtable metas;
	
	/** True if relations are filled */
	private boolean parentSubRelationsFilled = false;
	/** for each type stores its parents */ 
	private Hashtable parentTypes;
	/** for each type stores its subs */ 
	private Hashtable subTypes;
	
	MetaDataManipulator(RemoteCUAdminImpl cuAdmin){
		this.cuAdmin = cuAdmin;
	}
	
	/**
	 * Clearing the caches before registering makes the next query fetch fresh data. A failed
	 * registration is only logged, so queries still work, but remote events will not clear the
	 * caches.
	 */
	void init(){
		//we clear the cache to oblige a check for changes
		metas = null;
		parentSubRelationsFilled = false;
		try{
			Hashtable listenerProps = new Hashtable();
			listenerProps.put("mbs.control.event.filter", EVENT_FILTER);
			cuAdmin.registerControlUnitListener(this, listenerProps);
		}catch (Exception e) {
			cuAdmin.log(e);
		}	
	}
	
	void down(){
		try{
			cuAdmin.unregisterControlUnitListener(this);
		}catch (Exception e) {
			cuAdmin.log(e);
		}
	}
	
	/**
	 * Fetches the table again on every call and replaces the cached one. Column 0 holds the type
	 * and column 1 the version. Returns null when the remote side returns null.
	 */
	public String[] getControlUnitTypes(){
		types_versions = null;
		String[] types = null;
		
		types_versions = cuAdmin.requestCUTypes();
		
		if (types_versions != null){
			types = new String[types_versions.length];
			for(int i = 0; i < types.length; i++){
				types[i] = types_versions[i][0];
			}
		}
		
		return types;
	}
	
	/**
	 * Fetches types only when none are cached. An unknown type, or a failed fetch, gives null.
	 */
	public String getControlUnitTypeVersion(String controlUnitType) {
		
		if (types_versions == null){
			getControlUnitTypes();
		}
		
		if (types_versions == null){
			return null;
		}
		
		for(int i = 0; i < types_versions.length; i++){
			if (types_versions[i][0].equals(controlUnitType)){
				return types_versions[i][1];
			}
		}
		
		return null;
	}

	/**
	 * The first call loads the metadata of all types in one request and answers from that table.
	 * After that, each call requests the single type again and stores it over the cached entry. A
	 * null answer is not stored.
	 */
	public MetaTypeProvider getMetadata(String cuType) throws Exception {

		if (metas == null){
			metas = cuAdmin.requestMetadatas(getControlUnitTypes());
			if ( metas == null){
				return null; 
			}
			//we return the meta of this and not to go through the hashtable again 
			return (MetaTypeProvider) metas.get(cuType);
		}else{
			MetaTypeProvider mtp = cuAdmin.requestMetadata(cuType);
			
			if (mtp != null)
				metas.put(cuType, mtp );
			
			return mtp; 
		}
		
	}
	
	public String []  getParentControlUnitTypes(String subCUType){
		fillPArentSubRelations();
		String [] result =(String[]) parentTypes.get(subCUType);
		return cloneTypes(result);
	}
	
	public String [] getSubControlUnitTypes(String parentControlUnitType){
		fillPArentSubRelations();
		// A null parent means the root. It is mapped to the same marker key that parentless types
		// are filed under.
		parentControlUnitType = parentControlUnitType == null ?
				"mbs.control.parent.root" : parentControlUnitType;
		
		String [] result = (String [])subTypes.get(parentControlUnitType);
		return cloneTypes(result);
	}
	
	/**
	 * Returns a copy so callers cannot change the cached arrays. It also turns the root marker
	 * back into null, e.g. {"mbs.control.parent.root", "a"} becomes {null, "a"}.
	 */
	private String[] cloneTypes(String [] arr){
		if (arr == null) return null;
		String[] result = new String[arr.length];
		for (int i = 0; i < arr.length; i++) {
			result[i] = "mbs.control.parent.root".equals(arr[i]) ?
					null : arr[i];
		}
		return result; 
	}

	/**
	 * Iterates through typed metadata to fill parentTypes and subTypes
	 */
	private void fillPArentSubRelations(){
		// Built once, then rebuilt only after init or controlUnitEvent clears the flag. If no
		// metadata can be fetched, the flag stays false and the next call tries again.
		if (parentSubRelationsFilled) return;
		if (metas == null){
			try {
				metas = cuAdmin.requestMetadatas(getControlUnitTypes());
			} catch (Exception e) {
				cuAdmin.log(e);
			}
		}
		if (metas == null){
			parentTypes = new Hashtable();
			subTypes = new Hashtable();
			return;
		}
		parentTypes = new Hashtable();
		subTypes = new Hashtable();
		
		Enumeration e = metas.keys();
		while(e.hasMoreElements()){
			String cuType = (String) e.nextElement();
			MetaTypeProvider mtp = (MetaTypeProvider)metas.get(cuType);
			String[] parents = getParentTypeValue(mtp);
			//no parent types means a root control unit
			if (parents == null) {
				parents = new String[]{"mbs.control.parent.root"};
			}
			//a null parent type means the root
			for (int i = 0; i < parents.length; i++) {
				if (parents[i] == null) {
					parents[i] = "mbs.control.parent.root";
				}
				setParentSub(parents[i], cuType);
			}
		}
		// Vectors are used only while collecting. After this step every value is a String[], which
		// the getters cast to.
		vec2Arr(parentTypes);
		vec2Arr(subTypes);
		parentSubRelationsFilled = true;
	}
	
	/**
	 * Searches in the typed metadata for the parent types def. 
	 */
	private String []  getParentTypeValue(MetaTypeProvider mtp){
		// Asks for the definition with a null id and null locale, and -1 to get all attributes.
		// Returns the default values of the parent type attribute, or null when the attribute is
		// absent.
		AttributeDefinition [] defs = mtp.getObjectClassDefinition(null, null).
										getAttributeDefinitions(-1);
		for (int i = 0; i < defs.length; i++) {
			if ("mbs.control.parent.type".equals(defs[i].getID())){
				return defs[i].getDefaultValue();
			}
		}
		return null;
	}
	
	/**
	 * Stores the parent sub relation 
	 */
	private void setParentSub(String parent, String sub){
		// Duplicate parent/sub pairs are stored twice.
		Vector v = (Vector)parentTypes.get(sub);
		if (v == null){
			v = new Vector();
			parentTypes.put(sub,v);
		}
		v.addElement(parent);
		
		v = (Vector)subTypes.get(parent);
		if (v == null){
			v = new Vector();
			subTypes.put(parent,v);
		}
		v.addElement(sub);
	}
	
	/**
	 * transforms vectors -> arrays 
	 */
	private void vec2Arr(Hashtable h){
		Vector v;
		Enumeration e = h.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			v = (Vector)h.get(key);
			String[] arr = new String[v.size()];
			v.copyInto(arr);
			h.put(key, arr);
		}
	}
	
	/**
	 * Events other than 3 and 4 are logged but still clear the caches. The metadata, the types and
	 * the relation tables are all rebuilt in full on next use.
	 */
	public void controlUnitEvent(int eventType, String controlUnitType, String controUnitId) {
		if ((eventType != 3) && 
				(eventType != 4)) 
		{		
			cuAdmin.log(new Exception("Unexpected control unit event of type: " + eventType));
		}
		if (metas != null){
			metas = null;
		}
		types_versions = null;
		parentSubRelationsFilled = false;
	}

}

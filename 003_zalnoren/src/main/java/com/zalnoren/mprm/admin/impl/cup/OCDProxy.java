/*
 * Presents one object class definition of a control unit type as an ObjectClassDefinitionEx.
 * Attribute, name, description and modifier calls go straight to the wrapped ObjectClassInfo.
 * Nested definitions are wrapped in new proxies that share the same proxy, type and flag. Icons
 * are fetched on demand through CUProxyImpl, either by definition id and size or by a URL taken
 * from the definition's icon table, depending on xmlProvided.
 */
package com.zalnoren.mprm.admin.impl.cup;

import com.zalnoren.mprm.util.metatype.ObjectClassInfo;
import com.zalnoren.util.hash.HashIntObjNS;

import java.io.IOException;
import java.io.InputStream;

import org.welnetra.services.metatype.DesignateObject;
import org.welnetra.services.metatype.ObjectClassDefinitionEx;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Proxy class for Object Class Definition
 * 
 *
 */
public class OCDProxy implements ObjectClassDefinitionEx {

	private final CUProxyImpl cuProxy;
	private final String cuType;
	private boolean xmlProvided;
	private final ObjectClassInfo ocd;
	public HashIntObjNS icons;

	OCDProxy(CUProxyImpl cuProxy, String cuType, boolean xmlProvided, ObjectClassInfo ocd) {
		this.cuProxy = cuProxy;
		this.cuType = cuType;
		this.xmlProvided = xmlProvided;
		this.ocd = ocd;
		this.icons = ocd.getIcons();
	}


	public AttributeDefinition getAttributeDefinition(String id) {
		return ocd.getAttributeDefinition(id);
	}

	public AttributeDefinition[] getAttributeDefinitions(int filter) {
		return ocd.getAttributeDefinitions(filter);
	}

	/**
	 * Without XML every request is sent to the peer by definition id and size. With XML, a URL is
	 * resolved locally first, and a definition without icon URLs returns null without any request.
	 */
	public InputStream getIcon(int size) throws IOException {
		if (xmlProvided == false) {
			return cuProxy.requestIcon(cuType, this.getID(), size);			
		}
		String url = getIconURL(size);
		if (url == null) {
			return null;
		}
		return cuProxy.requestIcon(cuType, url);
	}
	/**
	 * Looks the size up first; when that size has no entry, the first non-null value in the
	 * table's value array is used, so asking for 48 where only a 16 entry exists yields the 16
	 * URL.
	 */
	String getIconURL(int size) {
		String url = null;
		if(icons != null && icons.size() > 0) {
			url = (String) icons.get(size);
			if (url == null) {
				Object[] urls = icons.values;
				if(urls != null) {
					for(int i=0; i<urls.length; i++) {
						if(urls[i] != null) {
							url = (String) urls[i];
							break;
						}
					}
				}
			}
		}
		return url;
	}
	
	public String getDescription() {
		return ocd.getDescription();
	}

	public String getID() {
		return ocd.getID();
	}

	public String getModifier(String key) {
		return ocd.getModifier(key);
	}

	public String[] getModifierKeys() {
		return ocd.getModifierKeys();
	}

	public String getName() {
		return ocd.getName();
	}

	public ObjectClassDefinition getObjectClassDefinition(String id) {
		return new OCDProxy(cuProxy, cuType, xmlProvided, (ObjectClassInfo)ocd.getObjectClassDefinition(id));
	}

	public ObjectClassDefinition[] getObjectClassDefinitions() {
		ObjectClassDefinition[] ocds = ocd.getObjectClassDefinitions();
		if (ocds == null) {
			return null;
		}
		OCDProxy[] result = new OCDProxy[ocds.length];
		for (int i=0; i<result.length; i++) {
			result[i] = new OCDProxy(cuProxy, cuType, xmlProvided, (ObjectClassInfo)ocds[i]);
		}
		return result;
	}

	public DesignateObject getObject() {
		return null;
	}

	/**
	 * The PID reported here is the control unit type, not the definition id.
	 */
	public String getPID() {
		return cuType;
	}
}

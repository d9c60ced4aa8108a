package com.zalnoren.mprm.util.metatype;

import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.xml.ExTagListener;
import com.zalnoren.util.xml.Tag;
import com.zalnoren.util.xml.TagClass;
import com.zalnoren.util.xml.XMLParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Metatype provider read from a metatype descriptor:
 * <pre>
 * &lt;metatype-provider&gt; (objectclass | configobject)* &lt;/metatype-provider&gt;
 * </pre>
 * Each objectclass is the main definition for the locale named by its leading locale element, or
 * for any locale ("*") without one. The configobjects are the configurations of the factory whose
 * PID is the id of the main definition. Elements are built by ObjectClassCreator.
 * <p>
 * Stream form: the number of main definitions, then for each its locale (UTF) and the definition
 * (ObjectClassInfo format -2); then the number of factories (-1 for none), and for each its PID
 * (UTF) and its configurations as an array in the same format.
 */
public class MetaTypeProviderInfo implements MetaTypeProvider, Externalizable {

	/**
	 * Locale to the main ObjectClassInfo for it.
	 */
	protected Dictionary localesToOCD;

	/**
	 * Factory PID to the Vector of its configuration ObjectClassInfos; may be null.
	 */
	protected Dictionary fpidToConfigs;

	public MetaTypeProviderInfo() {
		localesToOCD = new Hashtable(1);
	}

	/**
	 * Reads the descriptor and closes the stream.
	 */
	public MetaTypeProviderInfo(InputStream xml) throws IOException {
		this(xml, true);
	}

	/**
	 * Reads the descriptor; close tells whether the stream is closed afterwards.
	 * 
	 * @throws IOException
	 *             if the stream can't be read or is not well-formed XML
	 * @throws IllegalArgumentException
	 *             if the descriptor breaks the metatype format
	 */
	public MetaTypeProviderInfo(InputStream xml, boolean close) throws IOException {
		this();
		try {
			XMLParser.parseXML(xml, new ExTagListener() {
				public void startTag(Tag tag) {
				}

				public void endTag(Tag tag) {
					if (ObjectClassCreator.PROVIDER.equals(tag.getName())) {
						read((TagClass) tag);
					}
				}
			}, -1);
		} finally {
			if (close) {
				xml.close();
			}
		}
	}

	private void read(TagClass provider) {
		String mainId = null;
		Vector configs = new Vector(2);
		for (int i = 0; i < provider.size(); i++) {
			TagClass tag = provider.getTagAt(i);
			if (ObjectClassCreator.OBJECTCLASS.equals(tag.getName())) {
				ObjectClassInfo ocd = ObjectClassCreator.makeObjectDefinition(tag);
				String locale = tag.size() > 0 ? tag.getContent(0, ObjectClassCreator.LOCALE) : null;
				localesToOCD.put(locale == null ? "*" : locale, ocd);
				mainId = ocd.getID();
			} else if (ObjectClassCreator.CONFIGOBJECT.equals(tag.getName())) {
				ObjectClassInfo config = ObjectClassCreator.makeConfigObject(tag);
				config.setConfigObject(true);
				configs.addElement(config);
			} else {
				throw new IllegalArgumentException("Unknown element '" + tag.getName() + "'. Line " + tag.getLine());
			}
		}
		if (configs.size() > 0) {
			if (mainId == null) {
				throw new IllegalArgumentException("'" + ObjectClassCreator.CONFIGOBJECT + "' without '"
					+ ObjectClassCreator.OBJECTCLASS + "'. Line " + provider.getLine());
			}
			fpidToConfigs = new Hashtable(1);
			fpidToConfigs.put(mainId, configs);
		}
	}

	/**
	 * The main definition for the locale, tried as given and then without its variant and country
	 * parts; failing these, or for a null locale, any main definition. A null id gives the main
	 * definition itself, another id one of its nested definitions.
	 */
	public ObjectClassDefinition getObjectClassDefinition(String id, String locale) {
		ObjectClassInfo ocd = null;
		for (String l = locale; ocd == null && l != null;) {
			ocd = (ObjectClassInfo) localesToOCD.get(l);
			int cut = l.lastIndexOf('_');
			l = cut > 0 ? l.substring(0, cut) : null;
		}
		if (ocd == null) {
			Enumeration e = localesToOCD.elements();
			ocd = e.hasMoreElements() ? (ObjectClassInfo) e.nextElement() : null;
		}
		if (id == null || ocd == null || id.equals(ocd.getID())) {
			return ocd;
		}
		return ocd.getObjectClassDefinition(id);
	}

	/**
	 * @return the configurations of the factory, or null if it has none
	 */
	public ObjectClassDefinition[] getConfigurationObjects(String fpid) {
		Vector configs = (fpid == null || fpidToConfigs == null) ? null : (Vector) fpidToConfigs.get(fpid);
		if (configs == null) {
			return null;
		}
		ObjectClassDefinition[] result = new ObjectClassDefinition[configs.size()];
		configs.copyInto(result);
		return result;
	}

	public String[] getLocales() {
		String[] locales = new String[localesToOCD.size()];
		int i = 0;
		for (Enumeration e = localesToOCD.keys(); e.hasMoreElements();) {
			locales[i++] = (String) e.nextElement();
		}
		return locales;
	}

	public void writeObject(OutputStream os) throws IOException {
		DataOutputStream out = os instanceof DataOutputStream ? (DataOutputStream) os : new DataOutputStream(os);
		out.writeInt(localesToOCD.size());
		for (Enumeration e = localesToOCD.keys(); e.hasMoreElements();) {
			String locale = (String) e.nextElement();
			out.writeUTF(locale);
			ObjectClassInfo.writeObject(out, (ObjectClassDefinition) localesToOCD.get(locale), -2);
		}
		out.writeInt(fpidToConfigs == null ? -1 : fpidToConfigs.size());
		for (Enumeration e = fpidToConfigs == null ? null : fpidToConfigs.keys(); e != null && e.hasMoreElements();) {
			String fpid = (String) e.nextElement();
			out.writeUTF(fpid);
			ObjectClassInfo.writeOCDArray(out, getConfigurationObjects(fpid), -2);
		}
	}

	public void readObject(InputStream is) throws IOException {
		DataInputStream in = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
		localesToOCD = new Hashtable(1);
		for (int i = in.readInt(); i > 0; i--) {
			String locale = in.readUTF();
			localesToOCD.put(locale, new ObjectClassInfo(in, -2));
		}
		int count = in.readInt();
		fpidToConfigs = count < 0 ? null : new Hashtable(count + 1);
		for (int i = 0; i < count; i++) {
			String fpid = in.readUTF();
			ObjectClassInfo[] configs = ObjectClassInfo.readOCDArray(in, -2);
			Vector v = new Vector(2);
			for (int k = 0; configs != null && k < configs.length; k++) {
				configs[k].setConfigObject(true);
				v.addElement(configs[k]);
			}
			fpidToConfigs.put(fpid, v);
		}
	}

	public String toString() {
		return "MetaTypeProvider {ocds=" + localesToOCD + ", configs=" + fpidToConfigs + '}';
	}
}

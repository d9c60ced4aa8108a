/*
 * Describes a metatype object class, either by delegating to a wrapped ObjectClassDefinition or by
 * holding its own name, ID, description, attribute arrays, icons, nested definitions and
 * modifiers. Most getters check the wrapped definition first and use the local fields only when it
 * is null. Instances are written and read in several binary layouts chosen by a version number.
 * 1024 selects a layout led by an int whose cleared bits carry the factory-config and
 * config-object flags. -1 selects a short layout. Versions -2 and lower select an extended layout
 * that adds a PID, icons, input and output attributes, nested definitions and modifiers. Each
 * readObject path resets the cached combined attribute array.
 */
package com.zalnoren.mprm.util.metatype;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.PDataStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

import org.welnetra.services.metatype.AttributeDefinitionEx;
import org.welnetra.services.metatype.DesignateObject;
import org.welnetra.services.metatype.ObjectClassDefinitionEx;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

public class ObjectClassInfo implements ObjectClassDefinitionEx, Externalizable {
	protected String id, name, description;
	protected AttributeDefinition[] required, optional;
	
	/**
	 * input and output hold the attributes reported under filters 3 and 4. all is a lazily built
	 * concatenation that getAttributeDefinitions fills and that readObject resets to null.
	 */
	protected AttributeDefinition[] input, output, all;
	/**
	 * Maps an int icon size to a location string, as getIcon and the serializers use it.
	 */
	protected HashIntObjNS icons;
	/**
	 * When non-null, this definition answers name, ID, description, icon stream, attribute,
	 * nested-definition and modifier queries, and the local fields are not consulted for them.
	 */
	protected ObjectClassDefinition wrapped;
	protected ObjectClassDefinition[] nestedOCDs;
	protected Dictionary modifiers;
	/**
	 * Only the versioned reader sets pid, for versions -2 and below. getPID returns it as is, even
	 * when a definition is wrapped.
	 */
	protected String pid;

	public ObjectClassInfo() {}
	
	public ObjectClassInfo(ObjectClassDefinition wrapped) {
		this.wrapped = wrapped;
	}

	public ObjectClassInfo(String id) {
		this(null, id, null, null, null, null);
	}

	public ObjectClassInfo(String name, String id, String description, AttributeInfo[] required, AttributeInfo[] optional) {
		this(name, id, description, required, optional, null);
	}

	public ObjectClassInfo(String name, String id, String description, AttributeInfo[] required, AttributeInfo[] optional, byte[] icon) {
		this(name, id, description, required, optional, null, null, null, null, null);
	}

	/**
	 * The arrays and dictionary are stored by reference. The combined ALL array is built later, on
	 * first request.
	 */
	public ObjectClassInfo(String name, String id, String description, AttributeDefinition[] req, AttributeDefinition[] opt,
		AttributeDefinition[] input, AttributeDefinition[] output, HashIntObjNS icons, ObjectClassDefinition[] nestedOCDs,
		Dictionary modifiers)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.required = req;
		this.optional = opt;
		this.input = input;
		this.output = output;
		this.icons = icons;
		this.nestedOCDs = nestedOCDs;
		this.modifiers = modifiers;
	}

	/**
	 * readOCDArray uses this to build nested definitions straight from the stream in the given
	 * version's layout.
	 */
	protected ObjectClassInfo(InputStream in, int version) throws IOException {
		readObject(in, version);
	}

	public String getName() {
		return wrapped != null ? wrapped.getName() : name;
	}

	public String getID() {
		return wrapped != null ? wrapped.getID() : id;
	}

	public String getDescription() {
		return wrapped != null ? wrapped.getDescription() : description;
	}

	public HashIntObjNS getIcons() {
		return icons;
	}

	/**
	 * With no wrapped definition, the location stored for the exact size is opened as a URL only
	 * if it contains a colon. A location without a colon, an unmapped size or null icons all give
	 * null. Example: size 16 mapped to "file:/x.png" opens that URL, while "x.png" returns null.
	 */
	public InputStream getIcon(int size) throws IOException {
		if(wrapped != null) {
			return wrapped.getIcon(size);

		} else if(icons != null) {
			String location = (String)icons.get(size);
			if(location != null) {
				URL url = null;
				if(location.indexOf(':') > -1) {
					url = new URL(location);
				}
				if(url != null) 
					return url.openStream();
			}			
		}
		return null;
	}

	/**
	 * Without a wrapped definition, returns the first nested definition whose ID equals id. A
	 * wrapped definition is asked only if it implements the extended interface; otherwise the
	 * result is null.
	 */
	public ObjectClassDefinition getObjectClassDefinition(String id) {
		if(wrapped == null) {
			if(nestedOCDs != null) {
				for(int i=0; i<nestedOCDs.length; i++) {
					if(id.equals(nestedOCDs[i].getID()))
						return nestedOCDs[i];
				}
			}

		} else if(wrapped instanceof ObjectClassDefinitionEx) {
			return ((ObjectClassDefinitionEx)wrapped).getObjectClassDefinition(id);
		}
		return null;
	}

	public ObjectClassDefinition[] getObjectClassDefinitions() {
		if(wrapped == null) {
			return nestedOCDs;

		} else if(wrapped instanceof ObjectClassDefinitionEx) {
			return ((ObjectClassDefinitionEx)wrapped).getObjectClassDefinitions();
		}
		return null;
	}

	/**
	 * Searches the combined ALL list linearly. With local fields, an ID present in several arrays
	 * resolves to the first one in required, optional, input, output order.
	 */
	public AttributeDefinition getAttributeDefinition(String id) {
		AttributeDefinition[] attributes = getAttributeDefinitions(ObjectClassDefinition.ALL);
		if(attributes != null) {
			for(int i=0; i<attributes.length; i++) {
				if(id.equals(attributes[i].getID()))
					return attributes[i];
			}
		}
		return null;
	}

	/**
	 * For a wrapped definition, filters 3 and 4 turn any RuntimeException from it into a null
	 * result, so a definition that rejects these filters yields null instead of failing. Other
	 * filters call it directly.
	 */
	public AttributeDefinition[] getAttributeDefinitions(int filter) {
		if(wrapped != null) {
			if(wrapped instanceof AttributeDefinitionEx) {
				return wrapped.getAttributeDefinitions(filter);
			}
			switch(filter) {
				case 4: // output
				case 3: { // input
					try {
						return wrapped.getAttributeDefinitions(filter);
					} catch(RuntimeException exc) {
						return null;
					}
				}
			}
			return wrapped.getAttributeDefinitions(filter);
		}

		switch(filter) {
			// ALL is built once from the current arrays and cached in all. Changes to the arrays
			// after the first call are not seen until readObject resets the cache.
			case ObjectClassDefinition.ALL: return all == null ? (all = generateAll()) : all;
			case ObjectClassDefinition.REQUIRED: return required;
			case ObjectClassDefinition.OPTIONAL: return optional;
			case 3: return input;
			case 4: return output;
		}
		return null;
	}

	/**
	 * Concatenates required, optional, input and output in that order and treats null arrays as
	 * empty, so the result is never null. Example: 2 required, 1 optional, no input and 3 output
	 * give length 6, with the optional entry at index 2 and output at 3 to 5.
	 */
	private AttributeDefinition[] generateAll() {
		int count = required == null ? 0 : required.length;
		count += optional == null ? 0 : optional.length;
		count += input == null ? 0 : input.length;
		count += output == null ? 0 : output.length;
	
		AttributeDefinition[] all = new AttributeDefinition[count];
		if(count > 0) {
			// From here on, count serves as the write offset.
			count = 0;
			if(required != null) {
				System.arraycopy(required, 0, all, count, required.length);
				count += required.length;
			}

			if(optional != null) {
				System.arraycopy(optional, 0, all, count, optional.length);
				count += optional.length;
			}

			if(input != null) {
				System.arraycopy(input, 0, all, count, input.length);
				count += input.length;
			}

			if(output != null) {
				System.arraycopy(output, 0, all, count, output.length);
				count += output.length;
			}
		}
	
		return all;
	}

	private boolean isFactoryConfig;
	/**
	 * Set to true if this entry belongs to FC metatype.
	 */
	public void setFactoryConfig(boolean isFC) {
		this.isFactoryConfig = isFC;
	}
	
	/**
	 * Returns <TT>true</TT> if this entry belongs to FC metatype.
	 */
	public boolean isFactoryConfig() {
		return isFactoryConfig;
	}

	private boolean isConfigObject;
	/**
	 * Set to true, if this entry is a CO event object.
	 */
	public void setConfigObject(boolean isCO) {
		this.isConfigObject = isCO;
	}
	
	/**
	 * Returns <TT>true</TT> if this entry is a CO event object.
	 */
	public boolean isConfigObject() {
		return isConfigObject;
	}

	// for serialization
	private static int ONEs = -1;
	/**
	 * FC and CO are all-ones masks with bit 4 and bit 5 cleared respectively. ANDing them clears
	 * one bit per set flag: both flags give ~48, and neither gives -1.
	 */
	private static int FC = ~16;
	private static int CO = ~32;
	
	/**
	 * Reuses a DataOutputStream when given one. Otherwise it wraps the stream and flushes the
	 * wrapper so the written data reaches the underlying stream.
	 */
	public void writeObject(OutputStream out) throws IOException {
		if (out instanceof DataOutputStream) {
			writeObject((DataOutputStream) out);
			
		} else {
			DataOutputStream dataOut = new DataOutputStream(out);
			writeObject(dataOut);
			dataOut.flush();
		}
	}

	public void writeObject(DataOutputStream dataOut) throws IOException {
		writeObjectMPRM(dataOut, this);
	}
	
	/**
	 * Writes the flag int, then name, ID and description (null written as empty), then required
	 * and optional attributes. Input, output, icons, nested definitions and modifiers are not
	 * written. A definition that is not an ObjectClassInfo always gets -1 as its flag int.
	 */
	private static void writeObjectMPRM(OutputStream out, ObjectClassDefinition ocd) throws IOException {
		int magicNumber = ONEs;
		if (ocd instanceof ObjectClassInfo) {
			magicNumber = (((ObjectClassInfo) ocd).isFactoryConfig() ? FC : ONEs) 
					& (((ObjectClassInfo) ocd).isConfigObject() ? CO : ONEs);
		}
		PDataStream.writeInt(magicNumber, out);
		writeUTF(ocd.getName(), out);
		writeUTF(ocd.getID(), out);
		writeUTF(ocd.getDescription(), out);
	
		AttributeInfo.writeADArray(out, ocd.getAttributeDefinitions(ObjectClassDefinition.REQUIRED), 1024);
		AttributeInfo.writeADArray(out, ocd.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL), 1024);
	}
	
	/**
	 * Any version other than 1024 writes name and ID, then, for -2 and below, a byte 1 followed by
	 * the PID or a single byte 0. Description, required and optional attributes follow. Versions
	 * -2 and below then add icons, input, output, nested definitions and modifiers; version -1
	 * adds a null dictionary in the icon slot. readObject(InputStream, int) reads this same
	 * sequence.
	 */
	protected static void writeObject(OutputStream out, ObjectClassDefinition ocd, int version) throws IOException {
		if(version == 1024) {
			writeObjectMPRM(new DataOutputStream(out), ocd);
		
		} else {
			PDataStream.writeString(ocd.getName(), out);
			PDataStream.writeString(ocd.getID(), out);

			if(version <= -2) {
				String pid = null;
				if(ocd instanceof ObjectClassDefinitionEx) {
					pid = ((ObjectClassDefinitionEx)ocd).getPID();
				}
				if(pid != null) {
					out.write(1);
					PDataStream.writeString(pid, out);
				} else {
					out.write(0);
				}
			}
			
			PDataStream.writeString(ocd.getDescription(), out);
			AttributeInfo.writeADArray(out, ocd.getAttributeDefinitions(ObjectClassDefinition.REQUIRED), version);
			AttributeInfo.writeADArray(out, ocd.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL), version);

			if(version <= -2) {
				// Icons come only from an ObjectClassInfo's own field, never from a wrapped
				// definition.
				HashIntObjNS icons = (ocd instanceof ObjectClassInfo) ? ((ObjectClassInfo)ocd).icons : null;
				writeHashIntObjNS(out, icons);

				AttributeDefinition[] input = null, output = null;
				ObjectClassDefinition[] nested = null;
				Dictionary modifiers = null;
				if(ocd instanceof ObjectClassDefinitionEx) {
					ObjectClassDefinitionEx oex = (ObjectClassDefinitionEx)ocd;

					input = oex.getAttributeDefinitions(3);
					output = oex.getAttributeDefinitions(4);
					nested = oex.getObjectClassDefinitions();
					String[] keys = oex.getModifierKeys();
					if(keys != null && keys.length > 0) {
						// getModifier must return non-null for every listed key, because
						// Hashtable.put throws NullPointerException on a null value.
						modifiers = new Hashtable(keys.length, 1.0f);
						for(int i=0; i<keys.length; i++) {
							modifiers.put(keys[i], oex.getModifier(keys[i]));
						}
					}
				}
		
				AttributeInfo.writeADArray(out, input, version);
				AttributeInfo.writeADArray(out, output, version);
				writeOCDArray(out, nested, version);
				AttributeInfo.writeDictionary(modifiers, out);

			} else if(version == -1) { 
				Dictionary icons = null;
				AttributeInfo.writeDictionary(icons, out);
			}
		}
	}

	/**
	 * Writes -1 for a null map. Otherwise it writes the entry count, then key int and value string
	 * pairs taken from the non-null value slots.
	 */
	private static void writeHashIntObjNS(OutputStream out, HashIntObjNS obj) throws IOException {
		if(obj == null) {
			PDataStream.writeInt(-1, out);
		} else {
			PDataStream.writeInt(obj.size(), out);
			for(int i=0; i<obj.values.length; i++) {
				if(obj.values[i] != null) {
					PDataStream.writeInt(obj.keys[i], out);
					PDataStream.writeUTF(obj.values[i].toString(), out);
				}
			}
		}
	}

	/**
	 * For -2 and below, reads a count then int/string pairs; for other versions, reads a
	 * dictionary whose keys are parsed as ints. A count of 0 or -1 gives null, so an empty map
	 * reads back as null. Dictionary keys that do not parse are dropped: "32" lands under 32,
	 * "big" is skipped.
	 */
	private static HashIntObjNS readIcons(InputStream in, int version) throws IOException {
		HashIntObjNS obj = null;
		if(version <= -2) {
			int size = PDataStream.readInt(in);
			if(size > 0) {
				obj = new HashIntObjNS(size, 1.0);
				for(int i=0; i<size; i++) {
					obj.put(PDataStream.readInt(in), PDataStream.readUTF(in));
				}
			}
		} else {
			Dictionary d = AttributeInfo.readExternDict(in, -1);
			int size = (d == null) ? 0 : d.size();
			if(size > 0) {
				obj = new HashIntObjNS(size, 1.0);
				for(java.util.Enumeration e = d.keys(); e.hasMoreElements(); ) {
					try {
						String key = e.nextElement().toString();
						// size is reused to hold the parsed key.
						size = Integer.parseInt(key);
						obj.put(size, d.get(key));
					} catch(Exception exc) {}
				}
			}
		}
		return obj;
	}
	
	/**
	 * Always reads the 1024 layout, wrapping the stream when needed.
	 */
	public void readObject(InputStream in) throws IOException {
		if(in instanceof DataInputStream) {
			readObject((DataInputStream)in);
		} else {
			readObject(new DataInputStream(in));
		}
	}

	protected void readObject(InputStream in, int version) throws IOException {
		this.name = PDataStream.readString(in);
		this.id = PDataStream.readString(in);
		// The && short-circuit makes sure the presence byte is consumed only for versions -2 and
		// below.
		if(version <= -2 && in.read() == 1) {
			this.pid = PDataStream.readString(in);
		}
		this.description = PDataStream.readString(in);
		required = AttributeInfo.readADArray(in, version);
		optional = AttributeInfo.readADArray(in, version);
		icons = readIcons(in, version);

		// Older layouts carry no extended fields, so these are cleared instead of being kept from
		// an earlier read.
		if(version <= -2) {
			input = AttributeInfo.readADArray(in, version);
			output = AttributeInfo.readADArray(in, version);
			nestedOCDs = readOCDArray(in, version);
			modifiers = AttributeInfo.readDictionary(in);
		} else {
			input = null;
			output = null;
			nestedOCDs = null;
			modifiers = null;
		}
		all = null;
	}

	/**
	 * A flag is true when its bit is clear in the leading int. Example: ~16 sets only the
	 * factory-config flag, and -1 sets neither. pid is left unchanged.
	 */
	public void readObject(DataInputStream dataIn) throws IOException {
		int magicNumber = dataIn.readInt();
		this.isFactoryConfig = (magicNumber | FC) == FC;
		this.isConfigObject = (magicNumber | CO) == CO;		
		this.name = dataIn.readUTF();
		this.id = dataIn.readUTF();
		this.description = dataIn.readUTF();
		required = AttributeInfo.readADArray(dataIn, 1024);
		optional = AttributeInfo.readADArray(dataIn, 1024);
		input = null;
		output = null;
		all = null;
		nestedOCDs = null;
		modifiers = null;
		
	}
	
	/**
	 * Reads the -1 layout.
	 */
	public void readObject1(InputStream in) throws IOException {
		readObject(in, -1);
	}

	/**
	 * Returns null rather than an empty array when there are no modifiers. Key order follows the
	 * dictionary's enumeration.
	 */
	public String[] getModifierKeys() {
		if(wrapped == null) {
			if(modifiers != null) {
				int i = modifiers.size();
				if(i > 0) {
					String[] keys = new String[i];
					i = 0;
					for(java.util.Enumeration e = modifiers.keys(); e.hasMoreElements(); ) {
						keys[i++] = e.nextElement().toString();
					}
					return keys;
				}
			}			
		} else if(wrapped instanceof ObjectClassDefinitionEx) {
			return ((ObjectClassDefinitionEx)wrapped).getModifierKeys();
		}
		return null;
	}

	/**
	 * Values are returned through toString, so a non-string modifier value comes back in its
	 * string form.
	 */
	public String getModifier(String key) {
		if(wrapped == null) {
			if(modifiers != null) {
				Object obj = modifiers.get(key);
				return (obj == null) ? null : obj.toString();
			}
		} else if(wrapped instanceof ObjectClassDefinitionEx) {
			return ((ObjectClassDefinitionEx)wrapped).getModifier(key);
		}
		return null;
	}

	public DesignateObject getObject() {
		return null;
	}

	public String getPID() {
		return pid;
	}

	/**
	 * The getAttributeDefinitions(ALL) call fills the cached combined array as a side effect.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(300);
		buf.append("OCD {");
		if(wrapped != null) {
			buf.append("wrapped=").append(wrapped);

		} else {
			buf.append("id=").append(id);
			buf.append(", name=").append(name);
			buf.append(", desc=").append(description);
			buf.append(", attributes=");
			append(buf, getAttributeDefinitions(ObjectClassDefinition.ALL));			
			buf.append(", modifiers=").append(modifiers);
			buf.append(", icons=").append(icons);
			buf.append(", nested=");
			append(buf, nestedOCDs);
		}
		buf.append('}');
		return buf.toString();
	}

	/**
	 * Writes "<NULL>" for a null array, otherwise the elements in brackets separated by ", ". The
	 * loop breaks after the last element, so no trailing separator is added.
	 */
	private static void append(StringBuffer buf, Object[] o) {
		if(o == null) {
			buf.append("<NULL>");
		} else {
			buf.append('[');
			if(o.length > 0) {
				for(int i=0; ; ) {
					buf.append(o[i]);
					if(++i == o.length) break;
					else buf.append(", ");
				}
			}
			buf.append(']');
		}
	}

	/**
	 * Null and empty arrays are both written as -1. Each element is written recursively with the
	 * same version.
	 */
	protected static void writeOCDArray(OutputStream out, ObjectClassDefinition[] array, int version) throws IOException {
		if(array == null || array.length == 0) PDataStream.writeInt(-1, out);
		else {
			PDataStream.writeInt(array.length, out);
			for(int i=0; i<array.length; i++) {
				writeObject(out, array[i], version);
			}
		}
	}

	/**
	 * A length of 0 or less gives null, so an empty nested array reads back as null. Elements are
	 * ObjectClassInfo instances built from local fields, never wrapped.
	 */
	protected static ObjectClassInfo[] readOCDArray(InputStream in, int version) throws IOException {
		ObjectClassInfo[] array = null;
		int length = PDataStream.readInt(in);
		if(length > 0) {
			array = new ObjectClassInfo[length];
			for(int i=0; i<length; i++) {
				array[i] = new ObjectClassInfo(in, version);
			}
		}
		return array;
	}

	
	/**
	 * Null strings are written as empty strings, because a string value is always written in this
	 * layout.
	 */
	private static void writeUTF(String str, OutputStream out)
			throws IOException {
		PDataStream.writeUTF(str == null ? "" : str, out);
	}

}

package com.zalnoren.mprm.util.metatype;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.io.PDataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;

import org.welnetra.services.metatype.AttributeDefinitionEx;
import org.osgi.service.metatype.AttributeDefinition;

/**
 * Attribute definition read from a metatype descriptor. Besides the OSGi fields it keeps the
 * syntaxes of dictionary defaults (one per key/value pair of defaults), modifiers such as "load",
 * and key/value properties.
 * <p>
 * Stream form of one definition: name, id and description (null-safe strings), type and
 * cardinality, then the option values, option labels and defaults as string arrays (-1 for null).
 * Every version but -1 then adds the syntaxes (-1 for null), the modifiers and the properties
 * (dictionaries as DictionaryStreamer writes them).
 */
public class AttributeInfo implements AttributeDefinitionEx {

	protected String name, id, description;
	protected int syntax, cardinality;
	protected String[] values, labels, defaults;
	protected int[] syntaxes;
	protected Dictionary modifiers, properties;

	public AttributeInfo() {
	}

	public AttributeInfo(String name, String id, String description, int syntax, int cardinality,
		String[] values, String[] labels, String[] defaults, Properties properties)
	{
		this(name, id, description, syntax, cardinality, values, labels, defaults, null, null, properties);
	}

	public AttributeInfo(String name, String id, String description, int syntax, int cardinality,
		String[] values, String[] labels, String[] defaults, int[] syntaxes, Dictionary modifiers,
		Dictionary properties)
	{
		this.name = name;
		this.id = id;
		this.description = description;
		this.syntax = syntax;
		this.cardinality = cardinality;
		this.values = values;
		this.labels = labels;
		this.defaults = defaults;
		this.syntaxes = syntaxes;
		this.modifiers = modifiers;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public int getCardinality() {
		return cardinality;
	}

	public int getType() {
		return syntax;
	}

	public String[] getOptionValues() {
		return values;
	}

	public String[] getOptionLabels() {
		return labels;
	}

	public String[] getDefaultValue() {
		return defaults;
	}

	/**
	 * No validation is done, which the OSGi contract reports as null.
	 */
	public String validate(String value) {
		return null;
	}

	public String toString() {
		return "AD {id=" + id + ", name=" + name + ", type=" + syntax + ", cardinality=" + cardinality
			+ ", defaults=" + toString(defaults) + ", modifiers=" + modifiers + '}';
	}

	private static String toString(String[] array) {
		return array == null ? "<NULL>" : java.util.Arrays.asList(array).toString();
	}

	/**
	 * Writes -1 for a null array, otherwise the length and each definition. Definitions that are
	 * not AttributeInfo are written without the extended fields' values.
	 */
	public static void writeADArray(OutputStream out, AttributeDefinition[] array, int version) throws IOException {
		if (array == null) {
			PDataStream.writeInt(-1, out);
			return;
		}
		PDataStream.writeInt(array.length, out);
		for (int i = 0; i < array.length; i++) {
			AttributeDefinition ad = array[i];
			PDataStream.writeString(ad.getName(), out);
			PDataStream.writeString(ad.getID(), out);
			PDataStream.writeString(ad.getDescription(), out);
			PDataStream.writeInt(ad.getType(), out);
			PDataStream.writeInt(ad.getCardinality(), out);
			writeStrings(out, ad.getOptionValues());
			writeStrings(out, ad.getOptionLabels());
			writeStrings(out, ad.getDefaultValue());
			if (version != -1) {
				AttributeInfo info = ad instanceof AttributeInfo ? (AttributeInfo) ad : new AttributeInfo();
				int[] syntaxes = info.syntaxes;
				PDataStream.writeInt(syntaxes == null ? -1 : syntaxes.length, out);
				for (int k = 0; syntaxes != null && k < syntaxes.length; k++) {
					PDataStream.writeInt(syntaxes[k], out);
				}
				writeDictionary(info.modifiers, out);
				writeDictionary(info.properties, out);
			}
		}
	}

	/**
	 * @return the definitions, or null if null was written
	 */
	public static AttributeInfo[] readADArray(InputStream in, int version) throws IOException {
		int length = PDataStream.readInt(in);
		if (length < 0) {
			return null;
		}
		AttributeInfo[] array = new AttributeInfo[length];
		for (int i = 0; i < length; i++) {
			AttributeInfo ad = array[i] = new AttributeInfo();
			ad.name = PDataStream.readString(in);
			ad.id = PDataStream.readString(in);
			ad.description = PDataStream.readString(in);
			ad.syntax = PDataStream.readInt(in);
			ad.cardinality = PDataStream.readInt(in);
			ad.values = readStrings(in);
			ad.labels = readStrings(in);
			ad.defaults = readStrings(in);
			if (version != -1) {
				int count = PDataStream.readInt(in);
				if (count >= 0) {
					ad.syntaxes = new int[count];
					for (int k = 0; k < count; k++) {
						ad.syntaxes[k] = PDataStream.readInt(in);
					}
				}
				ad.modifiers = readDictionary(in);
				ad.properties = readExternDict(in, version);
			}
		}
		return array;
	}

	/**
	 * Writes the dictionary as DictionaryStreamer does; null is kept.
	 */
	public static void writeDictionary(Dictionary dict, OutputStream out) throws IOException {
		DictionaryStreamer.writeDictionary(out, dict);
	}

	/**
	 * @return the dictionary as a Hashtable, or null if null was written
	 */
	public static Dictionary readDictionary(InputStream in) throws IOException {
		return DictionaryStreamer.readDictionary(in, Hashtable.class);
	}

	/**
	 * @param version
	 *            the format version; dictionaries are written alike in every version
	 * @return the dictionary as an ExternalizableDictionary, or null if null was written
	 */
	public static Dictionary readExternDict(InputStream in, int version) throws IOException {
		return DictionaryStreamer.readDictionary(in, ExternalizableDictionary.class);
	}

	private static void writeStrings(OutputStream out, String[] array) throws IOException {
		PDataStream.writeInt(array == null ? -1 : array.length, out);
		for (int i = 0; array != null && i < array.length; i++) {
			PDataStream.writeString(array[i], out);
		}
	}

	private static String[] readStrings(InputStream in) throws IOException {
		int length = PDataStream.readInt(in);
		if (length < 0) {
			return null;
		}
		String[] array = new String[length];
		for (int i = 0; i < length; i++) {
			array[i] = PDataStream.readString(in);
		}
		return array;
	}
}

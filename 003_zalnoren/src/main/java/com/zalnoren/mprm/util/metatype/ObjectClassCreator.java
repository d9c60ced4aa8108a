package com.zalnoren.mprm.util.metatype;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.xml.TagClass;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectClassCreator {

	
	public static final String PROVIDER="metatype-provider";
	public static final String OBJECTCLASS="objectclass";
	public static final String LIGHT_OBJECTCLASS="light-objectclass";
	public static final String CONFIGOBJECT="configobject";
	public static final String LOCALE="locale";
	public static final String NAME="name";
	public static final String ID="id";
	public static final String REFID="refid";
	public static final String DESCRIPTION="description";
	public static final String ICON="icon";
	public static final String SIZE="size";
	public static final String ATTRIBUTE="attribute";
	public static final String ATTRIBUTE_REF = "attribute-ref";
	public static final String LIGHT_ATTRIBUTE="light-attribute";
	public static final String MODIFIER="modifier";
	public static final String REQUIRED="req";
	public static final String OPTIONAL="opt";
	public static final String INPUT="in";
	public static final String OUTPUT="out";
	public static final String LOAD="load";
	public static final String FALSE="false";
	public static final String SELECTED_PAIRS="selected-pairs";
	public static final String KEY="key";
	public static final String CARDINALITY="cardinality";
	public static final String NULL="&null;";
	public static final String INTEGER="&int;";
	public static final String BYTE="&byte;";
	public static final String BOOLEAN="&boolean;";
	public static final String STRING="&string;";
	public static final String BIGINTEGER="&biginteger;";
	public static final String BIGDECIMAL="&bigdecimal;";
	public static final String LONG="&long;";
	public static final String SHORT="&short;";
	public static final String CHARACTER="&char;";
	public static final String DOUBLE="&double;";
	public static final String FLOAT="&float;";
	public static final String DICTIONARY="&dictionary;";
	public static final String TYPE="type";
	public static final String VALUE="value";
	public static final String ARRAY="array";
	public static final String SCALAR="scalar";
	public static final String PROPERTY="property";
	public static final String LABEL="label";


	/**
	 * Constructs a configuration object
	 * 
	 * @param tag tag originating from a parsed resource descriptor
	 * @return internal structure describing this ConfigObject
	 */
	public static ObjectClassInfo makeConfigObject(TagClass tag) throws IllegalArgumentException {
		int index = 0;
		
		// id
		String id = getNamedTagContent(tag, index++, ID, true);

		// get dependencies
		AttributeInfo[][] attributeA = new AttributeInfo[ATTR_DEF_TYPES.length][];
		
		int n = tag.size();
		if (index < n) {
			TagClass p = tag.getTagAt(index++);
			/*
			 * <configobject ...>
			 *     ...
			 *     (<attribute .../> | <light-attribute .../>)*
			 * </configobject>
			 */
			Vector[] attributeV = new Vector[ATTR_DEF_TYPES.length];
			
			for (;;) {
				String t = p.getName();

				// Inside a config object both attribute and light-attribute are read in the short
				// form, and a missing modifier defaults to req.
				if (LIGHT_ATTRIBUTE.equals(t) || ATTRIBUTE.equals(t)) {
					AttributeInfo a = makeLightAttribute(p);
					String modifier = p.getAttribute(MODIFIER);
					if (modifier == null) {
						modifier=REQUIRED;
					}
					if (!classify(a, attributeV, ATTR_DEF_TYPES, modifier)) {
						throw new IllegalArgumentException("Unknown '" + MODIFIER + "' attribute value '" + modifier + "'. Line " + p.getLine());
					}
				}
				else {
					break;
				}
				if (index == n) {
					index++;
					break;
				}
				else {
					p = tag.getTagAt(index++);
				}
			}
			copyAttributes(attributeV, attributeA);
		}
		
		Dictionary modifiers = getModifiers(tag);
		
		// A config object has empty name and description, no icons and no nested classes.
		return new ObjectClassInfo("", id, "", attributeA[0], attributeA[1] , attributeA[2], attributeA[3], null, null, modifiers);

	}

	/**
	 * Constructs an object class definition entity
	 * 
	 * @param tag tag originating from a parsed resource descriptor
	 * @return internal structure describing this ObjectClass definition
	 */
	public static ObjectClassInfo makeObjectDefinition(TagClass tag) throws IllegalArgumentException {
		return makeOCD(tag, null);
	}

	/**
	 * Constructs an object class definition entity
	 * 
	 * @param tag tag originating from a parsed resource descriptor
	 * @param superDefinitions attribute definitions inherited from enclosing object class definitions
	 * @return internal structure describing this ObjectClass definition
	 */
	private static ObjectClassInfo makeOCD(TagClass tag, Hashtable superDefinitions) throws IllegalArgumentException {
		int index = 0;
		
		// ocd localization
		String tName = tag.getTagAt(index).getName();
		// A leading locale element is skipped. Everything else is read by fixed position, so name,
		// id and description must follow in that order.
		if (LOCALE.equals(tName)) {
			// not used yet
			index++;
		}

		// name
		String name = getNamedTagContent(tag, index++, NAME, false);
		
		// id
		String id = getNamedTagContent(tag, index++, ID, true);
		
		// description
		String description = getNamedTagContent(tag, index++, DESCRIPTION, false);
		
		// icons (optional)
		HashIntObjNS icons = null;
		
		// get dependencies
		AttributeInfo[][] attributeA = new AttributeInfo[ATTR_DEF_TYPES.length][];
		
		// nested object classes (optional)
		ObjectClassInfo[] nested = null;
		
		int n = tag.size();
		if (index < n) {
			TagClass p = tag.getTagAt(index++);
			for (;;) {
				/*
				 * [0 and more times]
				 * <icon size="${size}">${iconUri}</icon>
				 */
				if (ICON.equals(p.getName())) {
					// size is mandatory and must parse as a decimal int, and the icon path must be
					// non-empty.
					String iSize = p.getAttribute(SIZE);
					if (iSize == null) {
						throw new IllegalArgumentException("Missing or empty valued attribute '" + SIZE + "'. Line " + p.getLine());
					}
					int size;
					try {
						size = Integer.parseInt(iSize);
					}
					catch (NumberFormatException e) {
						throw new IllegalArgumentException("Illegal '" + SIZE + "' attribute value '" + iSize + "'. Line " + p.getLine());
					}
					String iPath = p.getContent();
					if (iPath == null || iPath.length() == 0) {
						throw new IllegalArgumentException("Empty valued '" + ICON + "' element. Line " + p.getLine());
					}
					// icons stays null when there are no icon elements.
					if (icons == null) {
						icons = new HashIntObjNS(1, 1.0);
					}
					icons.put(size, iPath);
				}
				else {
					break;
				}
				// Reaching the last child bumps index to n + 1, so every later "index <= n" check
				// means p still holds a child no section has consumed. While index <= n, p is
				// always the child at index - 1, and all the loops below rely on this.
				if (index == n) {
					index++;
					break;
				}
				else {
					p = tag.getTagAt(index++);
				}
			}
			// From here p is the first child the icon loop did not take. Each section (attribute,
			// attribute-ref, light-attribute, light-objectclass, objectclass) consumes a run of
			// matching tags in that fixed order. The first tag that fits none of the remaining
			// sections stops the scan, and it and the tags after it are not read.
			if (index <= n) {
				/*
				 * [0 and more times]
				 * <attribute id="${id}" modifier="${UPDATE_MOD_STR}"> ... </attribute>
				 * then <attribute-ref refid="${ref_attribute_id}" modifier="${UPDATE_MOD_STR}"/>
				 * then <light-attribute ...> ... </light-attribute>
				 * UPDATE_MOD_STR:
				 *   "req" | "opt" | "in" | "out"
				 */
				Vector[] attributeV = new Vector[ATTR_DEF_TYPES.length];
				// Nested definitions get a copy of the enclosing table. Ids they add are visible
				// to their own attribute-refs and their nested classes, but never to the enclosing
				// class or its siblings.
				Hashtable attrDefinitions=null;
				if (superDefinitions != null) {
					attrDefinitions = new Hashtable();
					// copy super definitions
					Enumeration e = superDefinitions.keys();
					while (e.hasMoreElements()) {
						Object _id = e.nextElement();
						attrDefinitions.put(_id, superDefinitions.get(_id));
					}
				}
				for (;;) {
					String t = p.getName();
					if (ATTRIBUTE.equals(t)) {
						String modifier = p.getAttribute(MODIFIER);
						if (modifier == null) {
							throw new IllegalArgumentException("Missing or empty valued attribute '" + MODIFIER + "'. Line " + p.getLine());
						}
						AttributeInfo a = makeAttribute(p);
						if (!classify(a, attributeV, ATTR_DEF_TYPES, modifier)) {
							throw new IllegalArgumentException("Unknown '" + MODIFIER + "' attribute value '" + modifier + "'. Line " + p.getLine());
						}
						String _id = p.getAttribute(ID);
						
						if (_id != null) {
							if (attrDefinitions == null) {
								attrDefinitions = new Hashtable(7);
							}
							else if (attrDefinitions.get(_id) != null) {
								throw new IllegalArgumentException("Duplicate attribute id '" + _id + "'. Line " + p.getLine());
							}
							attrDefinitions.put(_id, a);
						}
					}
					else {
						break;
					}
					if (index == n) {
						index++;
						break;
					}
					else {
						p = tag.getTagAt(index++);
					}
				}
				if (index <= n) {
					for (;;) {
						if (ATTRIBUTE_REF.equals(p.getName())) {
							// An attribute-ref can only point at an attribute with an id defined
							// above it in this class or in an enclosing class.
							if (attrDefinitions == null) {
								throw new IllegalArgumentException("No referable objects present. Line " + p.getLine());
							}
							AttributeInfo attributeRef = makeAttributeRef(p, attrDefinitions);
							
							String modifier = p.getAttribute(MODIFIER);
							if (modifier == null) {
								throw new IllegalArgumentException("Missing or empty valued attribute '" + MODIFIER + "'. Line " + p.getLine());
							}
							if (!classify(attributeRef, attributeV, ATTR_DEF_TYPES, modifier)) {
								throw new IllegalArgumentException("Unknown '" + MODIFIER + "' attribute value '" + modifier + "'. Line " + p.getLine());
							}
							
						}
						else {
							break;
						}
						if (index == n) {
							index++;
							break;
						}
						else {
							p = tag.getTagAt(index++);
						}
					}
				}
				if (index <= n) {
					for (;;) {
						if (LIGHT_ATTRIBUTE.equals(p.getName())) {
							// internal-config-object attribute
							AttributeInfo attributeLight = makeLightAttribute(p);

							String modifier = p.getAttribute(MODIFIER);
							if (modifier == null) {
								modifier=REQUIRED;
							}
							if (!classify(attributeLight, attributeV, ATTR_DEF_TYPES, modifier)) {
								throw new IllegalArgumentException("Unknown '" + MODIFIER + "' attribute value '" + modifier + "'. Line " + p.getLine());
							}
						}
						else {
							break;
						}
						if (index == n) {
							index++;
							break;
						}
						else {
							p = tag.getTagAt(index++);
						}
					}
				}
				copyAttributes(attributeV, attributeA);
				
				if (index <= n) {
					Vector ocds = null;
					for (;;) {
						// light-objectclass entries must come before full objectclass entries.
						// Both go into the same nested array in document order, and a light one
						// carries only its id.
						if (LIGHT_OBJECTCLASS.equals(p.getName())) {
							String x = getNamedTagContent(p, 0, ID, true);
							ObjectClassInfo ocd = new ObjectClassInfo(x);
							if (ocds == null) {
								// The capacity covers p plus every child not yet read. For
								// example, n = 10 and index = 7 leave children 6 to 9, which is
								// four slots.
								ocds = new Vector(n - index + 1);
							}
							ocds.addElement(ocd);
						}
						else {
							break;
						}
						if (index == n) {
							index++;
							break;
						}
						else {
							p = tag.getTagAt(index++);
						}
					}
					for (;;) {
						if (OBJECTCLASS.equals(p.getName())) {
							// Passing attrDefinitions lets the nested class resolve attribute-refs
							// against ids defined here.
							ObjectClassInfo ocd = makeOCD(p, attrDefinitions);
							if (ocds == null) {
								ocds = new Vector(n - index + 1);
							}
							ocds.addElement(ocd);
						}
						else {
							break;
						}
						if (index == n) {
							index++;
							break;
						}
						else {
							p = tag.getTagAt(index++);
						}
					}
					if (ocds != null) {
						nested = new ObjectClassInfo[ocds.size()];
						ocds.copyInto(nested);
					}
				}
			}
		}
		Dictionary modifiers= getModifiers(tag);
		// Slots follow ATTR_DEF_TYPES order (req, opt, in, out). A slot stays null when no
		// attribute used that modifier.
		return new ObjectClassInfo(name, id, description, attributeA[0], attributeA[1] , attributeA[2], attributeA[3], icons, nested, modifiers);
	}

	/**
	 * Constructs an attribute that refers to a previously defined attribute.
	 */
	public static AttributeInfo makeAttributeRef(TagClass tag, Hashtable attributes) {
		AttributeInfo r;
		
		String refId = tag.getAttribute(REFID);
		if (refId == null || refId.length() == 0) {
			throw new IllegalArgumentException("Missing or empty valued attribute '" + REFID + "'. Line " + tag.getLine());
		}
		else {
			r = (AttributeInfo) attributes.get(refId);
			if (r == null) {
				throw new IllegalArgumentException("Unresolved reference '" + refId + "'. Line " + tag.getLine());
			}
			Dictionary modifiers = getModifiers(tag);
			// The copy keeps the referenced definition but takes load from the attribute-ref tag
			// itself and drops the key/value properties.
			return new AttributeInfo(r.name, r.id, r.description, r.syntax, r.cardinality, r.values, r.labels, r.defaults, r.syntaxes, modifiers, null);
		}
	}



	/**
	 * Constructs a light attribute object.
	 * 
	 * <pre>
	 * <!-- Definition of an node attribute short form -->
	 * <!ELEMENT light-attribute (id, value?)>
	 * <!ATTLIST light-attribute
	 *            modifier (req|opt|in|out) #IMPLIED
	 *            load     (true|false) #IMPLIED
	 * >
	 * 
	 * <!-- Short definition of an attribute -->
	 * <!ELEMENT id (#PCDATA)>
	 * <!-- Default value of an attribute -->
	 * <!ELEMENT value (scalar | array | property*)>
	 * <!-- Scalar values -->
	 * <!ELEMENT scalar (#PCDATA)>
	 * <!-- Array of values -->
	 * <!ELEMENT array (scalar*)>
	 * <!-- Key/Value pairs of data -->
	 * <!ELEMENT property (type, scalar?)>
	 * <!ATTLIST property
	 *           key CDATA #REQUIRED>
	 * </pre>
	 * 
	 * @param tag tag originating from a parsed resource descriptor
	 * @return instance of Attribute constructed from the data given in <code>tag</code>
	 * @exception IllegalArgumentException thrown on an attempt to construct this Attribute out of a tag with incorrect content
	 */
	private static AttributeInfo makeLightAttribute(TagClass tag) throws IllegalArgumentException {
		int index = 0;
		
		// id
		String id = getNamedTagContent(tag, index++, ID, true);

		// default value
		String[] def=null;
		int[] syntaxes=null;;
		
		int n=tag.size();
		// Every remaining child is scanned. Children other than value are ignored, and a later
		// value element replaces an earlier one.
		while (index < n) {
			TagClass p=tag.getTagAt(index++);
			if (VALUE.equals(p.getName())) {
				int size=p.size();
				// An empty value element is an error rather than meaning no default.
				if (size == 0) {
					throw new IllegalArgumentException("Empty '" + VALUE + "' element content. Line " + p.getLine());
				}
				TagClass defTag=p.getTagAt(0);
				String dfName=defTag.getName();
				
				// <value><scalar /></value>
				if (SCALAR.equals(dfName)) {
					// An empty scalar gives a default of "" rather than none.
					String content=defTag.getContent();
					if (content == null) {
						content="";
					}
					def=new String[] {content};
				}
				
				// <value><array><scalar/>+</array></value>
				else if (ARRAY.equals(dfName)) {
					def=getArray(defTag);
				}
				else if (PROPERTY.equals(dfName)) {
					
					// <value><property /></value>
					TagClass[] dfltTags=new TagClass[size];
					dfltTags[0]=defTag;
					for (int i=1; i < size; i++) {
						defTag=p.getTagAt(i);
						dfName=defTag.getName();
						if (!PROPERTY.equals(dfName)) {
							throw new IllegalArgumentException("Invalid '" + dfName + "' element at line " + defTag.getLine() + ". '" + PROPERTY + "' tag expected.");
						}
						dfltTags[i]=defTag;
					}
					syntaxes=new int[size];
					def=getProperties(dfltTags, syntaxes);
				}
				else {
					throw new IllegalArgumentException("Invalid '" + dfName + "' element at line " + defTag.getLine());
				}
			}
		}
		
		Dictionary modifiers = getModifiers(tag);
		
		// Only the id, the defaults with their syntaxes and load are kept; syntax and cardinality
		// are passed as -1.
		return new AttributeInfo("", id, "", -1, -1, null, null , def, syntaxes, modifiers, null);
	}

	/**
	 * Constructs an Attribute object from an Element of a resource descriptor file.
	 * 
	 * <pre>
	 * <!-- Definition of an node attribute -->
	 * <!ELEMENT attribute (name, id, description, type, cardinality?, key*, value?, selected-pairs?)>
	 * <!ATTLIST attribute
	 *            modifier (req|opt|in|out) #REQUIRED
	 *            load     (true|false) #IMPLIED
	 * >
	 * 
	 * <!-- Name of the attribute -->
	 * <!ELEMENT name (#PCDATA)>
	 * 
	 * <!-- Short definition of an attribute -->
	 * <!ELEMENT id (#PCDATA)>
	 * 
	 * <!-- Description of an attribute -->
	 * <!ELEMENT description (#PCDATA)>
	 * 
	 * <!-- CDATA containing one of the following w/o the framing quotes:
	 *   "&boolean;", "&double;", "&float;", "&long;", "&int;", "&short;", "&byte;", "&string;", "&char;", "&dictionary;"
	 *  -->
	 * <!ELEMENT type (#PCDATA)>
	 * 
	 * <!-- Additional information for array attributes. Example values are:
	 *              <0 "VECTOR" value
	 *              >0 FIXED value, the true cardinality
	 *              0 "SCALAR" value
	 * -->
	 * <!ELEMENT cardinality (#PCDATA)>
	 * 
	 * <!-- Key/Value pairs of data -->
	 * <!ELEMENT key EMPTY>
	 * <!ATTLIST key
	 *           name     CDATA        #REQUIRED
	 *           value    CDATA        #REQUIRED>
	 * 
	 * <!-- Default value of an attribute -->
	 * <!ELEMENT value (scalar | array | property*)>
	 * 
	 * <!-- Scalar values -->
	 * <!ELEMENT scalar (#PCDATA)>
	 * 
	 * <!-- Array of values -->
	 * <!ELEMENT array (scalar*)>
	 * 
	 * <!-- Key/Value pairs of data -->
	 * <!ELEMENT property (type, scalar?)>
	 * <!ATTLIST property
	 *           key CDATA #REQUIRED>
	 * 
	 * <!-- Pairs of label and value scalars, can be used in a UI -->
	 * <!ELEMENT selected-pairs (scalar, scalar)*>
	 * </pre>
	 * 
	 * @param tag tag originating from a parsed resource descriptor
	 * @return instance of Attribute constructed from the data given in <code>tag</code>
	 * @exception IllegalArgumentException thrown on an attempt to construct this Attribute out of a tag with incorrect content
	 */
	public static AttributeInfo makeAttribute(TagClass tag) throws IllegalArgumentException {
		int index = 0;
		
		// name
		String name=getNamedTagContent(tag, index++, NAME, false);
		
		// id
		String id=getNamedTagContent(tag, index++, ID, true);
		
		// description
		String description=getNamedTagContent(tag, index++, DESCRIPTION, false);

		// type
		TagClass subTag=getNamedTag(tag, index++, TYPE);
		String x=subTag.getContent();
		if (x == null || x.length() == 0) {
			throw new IllegalArgumentException("Empty '" + TYPE + "' element content at line " + subTag.getLine());
		}
		
		int syntax=getSyntax(x, subTag);
		
		// cardinality
		int cardinality=0;
		
		// key/value pairs
		ExternalizableDictionary properties=null;
		
		// labels and values
		String[] labels=null;
		String[] values=null;
		
		// default value
		String[] def=null;
		int[] syntaxes=null;
		
		int n=tag.size();
		if (index < n) {
			subTag=tag.getTagAt(index++);
			if (CARDINALITY.equals(subTag.getName())) {
				String card=subTag.getContent();
				if (card == null || card.length() == 0) {
					throw new IllegalArgumentException("Empty '" + CARDINALITY + "' element content. Line " + subTag.getLine());
				}
				try {
					cardinality=Integer.parseInt(card);
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("Illegal cardinality value '" + card + "'. Line " + subTag.getLine());
				}
				// 12 is the DICTIONARY syntax
				if (syntax == 12 && cardinality != 0) {
					throw new IllegalArgumentException("Incorrect cardinality value '" + card + "' for DICTIONARY attribute. Line " + subTag.getLine());
				}
				// As in the child loops, subTag is reloaded without advancing and index then moves
				// past it. When cardinality was the last child, index becomes n + 1 and the
				// remaining sections are skipped.
				if (index < n) {
					subTag=tag.getTagAt(index);
				}
				index++;
			}
			if (index <= n) {
				for (;;) {
					
					// <key name="${k1}" value="${v1}"/> ... <key name="${kN}" value="${vN}"/> properties
					if (KEY.equals(subTag.getName())) {
						String kName=subTag.getAttribute(NAME);
						if (kName == null) {
							throw new IllegalArgumentException("Missing or empty valued attribute '" + NAME + "'. Line " + subTag.getLine());
						}
						String kValue=subTag.getAttribute(VALUE);
						if (kValue == null) {
							throw new IllegalArgumentException("Missing or empty valued attribute '" + VALUE + "'. Line " + subTag.getLine());
						}
						if (properties == null) {
							properties=new ExternalizableDictionary(2, 1.0F);
						}
						// A repeated key name turns its value into a list. For example, key a=1,
						// a=2 and b=3 end up as "a" -> {"1", "2"} and "b" -> "3" after the
						// conversion below.
						Object obj=properties.get(kName);
						if (obj == null) {
							properties.put(kName, kValue);
						}
						else {
							Vector v=null;
							if (obj instanceof String) {
								v=new Vector(3);
								v.addElement(obj);
								properties.put(kName, v);
							}
							else if (obj instanceof Vector) {
								v=(Vector) obj;
							}
							v.addElement(kValue);
						}
					}
					else {
						break;
					}
					if (index == n) {
						index++;
						break;
					}
					else {
						subTag=tag.getTagAt(index++);
					}
				}
				
				// Lists built for repeated keys become String arrays, while keys seen once keep a
				// plain String.
				if (properties != null) {
					Enumeration e=properties.keys();
					while (e.hasMoreElements()) {
						Object key=e.nextElement();
						Object value=properties.get(key);
						if (value instanceof Vector) {
							String[] val=new String[((Vector) value).size()];
							((Vector) value).copyInto(val);
							properties.put(key, val);
						}
					}
				}

				if (index <= n) {

					// default value: <value>...</value>
					if (VALUE.equals(subTag.getName())) {
						int size=subTag.size();
						if (size == 0) {
							throw new IllegalArgumentException("Child elements required. Line " + subTag.getLine());
						}
						
						TagClass defTag=subTag.getTagAt(0);
						String dfName=defTag.getName();
						
						// <value><scalar /></value>
						if (SCALAR.equals(dfName)) {
							String content=defTag.getContent();
							if (content == null) {
								content="";
							}
							def=new String[] {content};
							// Only a second scalar is rejected; other children after the first
							// scalar are not read.
							if (subTag.size() > 1 && SCALAR.equals(subTag.getTagAt(1).getName())) {
								// not permitted, several scalars must be enclosed in <array>
								throw new IllegalArgumentException("More than one scalar values should be enclosed in <" + ARRAY + "> tag. Line " + defTag.getLine());
							}
						}
						
						// <value><array><scalar/>+</array></value>
						else if (ARRAY.equals(dfName)) {
							def=getArray(defTag);
							
							// cardinality 0 for non-array typed attributes
							if (cardinality == 0) {
								throw new IllegalArgumentException("Invalid '" + ARRAY + "' element for 0 cardinality. Line " + defTag.getLine());
							}
							
							// cardinality N for array typed attributes
							else if (def.length > (cardinality > 0 ? cardinality : -cardinality)) {
								throw new IllegalArgumentException("Longer than allowed default value length. Line " + defTag.getLine());
							}
						}
						else if (PROPERTY.equals(dfName)) {

							// <value><property /></value>
							if (syntax != 12) {
								throw new IllegalArgumentException("Invalid '" + PROPERTY + "' element for non DICTIONARY syntax at line " + defTag.getLine());
							}
							TagClass[] dfltTags=new TagClass[size];
							dfltTags[0]=defTag;
							for (int i=1; i < size; i++) {
								defTag=subTag.getTagAt(i);
								dfName=defTag.getName();
								if (!PROPERTY.equals(dfName)) {
									throw new IllegalArgumentException("Invalid '" + dfName + "' element at line " + defTag.getLine() + ". '" + PROPERTY + "' element expected.");
								}
								dfltTags[i]=defTag;
							}
							// syntaxes gets one entry per property, while def holds keys and
							// values interleaved. Two properties give syntaxes of length 2 and def
							// of length 4.
							syntaxes=new int[size];
							def=getProperties(dfltTags, syntaxes);
						}
						else {
							throw new IllegalArgumentException("Invalid '" + dfName + "' element. Line " + defTag.getLine());
						}
						if (index < n) {
							subTag=tag.getTagAt(index);
						}
						index++;
					}
					if (index <= n && SELECTED_PAIRS.equals(subTag.getName())) {
						int size=subTag.size();
						// An odd count reports the last child, the one left without a partner;
						// five children name child index 4.
						if ((size % 2) == 1) {
							size--;
							TagClass nonPaired=subTag.getTagAt(size);
							throw new IllegalArgumentException("Non-paired element '" + nonPaired.getName() + "' at line " + nonPaired.getLine());
						}
						// The child count becomes the pair count; six scalars give three
						// label/value pairs.
						size /= 2;
						if (size == 0) {
							throw new IllegalArgumentException("Child elements required. Line " + subTag.getLine());
						}
						labels=new String[size];
						values=new String[size];
						
						makeEnumerated(subTag, labels, values);
					}
				}
			}
		}
		
		Dictionary modifiers= getModifiers(tag);
		
		return new AttributeInfo(name, id, description, syntax, cardinality, values, labels, def, syntaxes, modifiers, properties);
	}

	/**
	 * Gets an array of String of data from the array tag given as an argument
	 * @param arrayTag <code>TagClass</code> object from which the data is extracted
	 * @return a String[] array containing the values contained in the <code>TagClass</code> tag
	 * @exception IllegalArgumentException thrown when the child elements of the tag are not "scalar"
	 */
	public static String[] getArray(TagClass arrayTag) throws IllegalArgumentException {
		String[] arr = new String[arrayTag.size()];
		for (int i = 0; i < arr.length; i++) {
			TagClass subTag = arrayTag.getTagAt(i);
			if (!SCALAR.equals(subTag.getName())) {
				throw new IllegalArgumentException("Illegal element '" + subTag.getName() + "' at line " + subTag.getLine() + ". '" + SCALAR + "' element expected.");
			}
			// An empty scalar becomes "", and an array with no children gives a zero-length array.
			arr[i] = subTag.getContent();
			if (arr[i] == null) {
				arr[i] = "";
			}
		}
		return arr;
	}

	/**
	 * Constructs an array of keys and values contained in the data in the tags of the <code>tag</code> array. 
	 * Types of the attributes assigned to the values are written in the "type" subtags of the tags.
	 * @param tags each item represents a key/value pair. The key is written in the "key" attribute of the tag,
	 * The type is written in the "type" subtag and the value is in the "scalar" subtag
	 * @param syntaxes an array initialized at the size of the <code>tags</code> array. 
	 * Each position contains the type of the value keyed by the key contained in the <code>tags</code> array.
	 * @return the keys and values from the <code>tags</code> array
	 * @exception IllegalArgumentException if the tag is missing or has an empty valued attribute "key"
	 */
	public static String[] getProperties(TagClass[] tags, int[] syntaxes) throws IllegalArgumentException {
		String x;
		TagClass subTag, p, tag;
		// The size is twice the tag count because slot 2i holds the key and 2i + 1 the value;
		// three properties give six slots.
		String[] defaultValue=new String[tags.length << 1];
		
		for (int i=0; i < tags.length; i++) {
			p=tag=tags[i];
			String key=tags[i].getAttribute(KEY);
			if (key == null) {
				throw new IllegalArgumentException("Missing or empty valued attribute '" + KEY + "'. Line " + tag.getLine());
			}
			
			// type
			subTag=getNamedTag(p, 0, TYPE);
			x=subTag.getContent();
			if (x == null || x.length() == 0) {
				throw new IllegalArgumentException("Empty '" + TYPE + "' element content at line " + subTag.getLine());
			}
			defaultValue[i << 1]=key;
			syntaxes[i]=getSyntax(x, subTag);
			// 12 is the DICTIONARY syntax
			if (syntaxes[i] == 12) {
				throw new IllegalArgumentException("Illegal DICTIONARY syntax. Line " + tag.getLine());
			}
			// value
			if (p.size() > 1) {
				p=p.getTagAt(1);
				if (SCALAR.equals(p.getName())) {
					x=p.getContent();
					if (x == null) {
						x="";
					}
					defaultValue[(i << 1) + 1]=x;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Sets arrays with labels and values from the alternating <code>scalar</code> subtags of the <code>enumTag</code> tag
	 */
	private static void makeEnumerated(TagClass enumTag, String[] labels, String[] values) throws IllegalArgumentException {
		// Labels come from even positions and values from the following odd ones.
		// getNamedTagContent rejects any non-scalar child and turns empty content into "".
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getNamedTagContent(enumTag, i << 1, SCALAR, false);
			values[i] = getNamedTagContent(enumTag, (i << 1) + 1, SCALAR, false);
		}
	}

	/**
	 * @param strType data type as written in the string <code>strType</code> <br />possible values are
	 * <br /> 
	 * <ul><li> &int;
	 * <br /> AttributeInfo.INTEGER;</li>
	 * <li> &long;
	 * <br /> AttributeInfo.LONG;</li>
	 * <li> &short;
	 * <br /> AttributeInfo.SHORT;</li>
	 * <li> &byte;
	 * <br /> AttributeInfo.BYTE;</li>
	 * <li> &char;
	 * <br /> AttributeInfo.CHARACTER;</li>
	 * <li> &double;
	 * <br /> AttributeInfo.DOUBLE;</li>
	 * <li> &float;
	 * <br /> AttributeInfo.FLOAT;</li>
	 * <li> &boolean;
	 * <br /> AttributeInfo.BOOLEAN;</li>
	 * <li> &string;
	 * <br /> AttributeInfo.STRING;</li>
	 * <li> &dictionary;
	 * <br /> AttributeInfo.DICTIONARY</li></ul>
	 * @param tag XML tag on which this method operates
	 * @return type data type represented in the string <code>strType</code>
	 * @exception IllegalArgumentException thrown when a data type other than one of the above is given.
	 */
	private static int getSyntax(String strType, TagClass tag) throws IllegalArgumentException {
		// These codes must stay equal to the public overload below and to the literal 12 checks in
		// makeAttribute and getProperties.
		if (strType.equals(INTEGER)) {
			return 3;
		}
		if (strType.equals(LONG)) {
			return 2;
		}
		if (strType.equals(SHORT)) {
			return 4;
		}
		if (strType.equals(BYTE)) {
			return 6;
		}
		if (strType.equals(CHARACTER)) {
			return 5;
		}
		if (strType.equals(DOUBLE)) {
			return 7;
		}
		if (strType.equals(FLOAT)) {
			return 8;
		}
		if (strType.equals(BOOLEAN)) {
			return 11;
		}
		if (strType.equals(STRING)) {
			return 1;
		}
		if (strType.equals(DICTIONARY)) {
			return 12;
		}
		throw new IllegalArgumentException("Illegal type '" + strType + "' at line " + tag.getLine());
	}

	/**
	 * Get a number corresponding to type <code>strType</code>.
	 * 
	 * @param strType <code>String: <code>AttributeInfo.INTEGER</code> | <code>AttributeInfo.LONG</code> | <code>AttributeInfo.SHORT</code> | <code>AttributeInfo.BYTE</code> |  
	 * <code>AttributeInfo.CHARACTER</code> | <code>AttributeInfo.DOUBLE</code> | <code>AttributeInfo.FLOAT</code> | <code>AttributeInfo.BOOLEAN</code> | <code>AttributeInfo.STRING</code> | <code>AttributeInfo.DICTIONARY</code></code>
	 * @return the number corresponding to the value of <code>strType</code>
	 * @exception IllegalArgumentException if the assigned value could not be recognized
	 */
	public static int getSyntax(String strType) throws IllegalArgumentException {
		// This is the same table as the private overload, but its error carries no line number.
		if (strType.equals(INTEGER)) {
			return 3;
		}
		if (strType.equals(LONG)) {
			return 2;
		}
		if (strType.equals(SHORT)) {
			return 4;
		}
		if (strType.equals(BYTE)) {
			return 6;
		}
		if (strType.equals(CHARACTER)) {
			return 5;
		}
		if (strType.equals(DOUBLE)) {
			return 7;
		}
		if (strType.equals(FLOAT)) {
			return 8;
		}
		if (strType.equals(BOOLEAN)) {
			return 11;
		}
		if (strType.equals(STRING)) {
			return 1;
		}
		if (strType.equals(DICTIONARY)) {
			return 12;
		}
		throw new IllegalArgumentException("Illegal type " + strType);
	}

	// utils
	private static final String[] ATTR_DEF_TYPES = new String[] {REQUIRED, OPTIONAL, INPUT, OUTPUT};

	/**
	 * Adds the attribute to the group whose label equals modifier, and returns false for any other
	 * modifier so callers can report it. Groups are created lazily.
	 */
	private static boolean classify(AttributeInfo attribute, Vector[] attrV, String[] labelV, String modifier) {
		for (int i = 0; i < labelV.length; i++) {
			if (labelV[i].equals(modifier)) {
				if (attrV[i] == null) {
					attrV[i] = new Vector(10);
				}
				attrV[i].addElement(attribute);
				return true;
			}
		}
		return false;
	}

	/**
	 * An unused group leaves its attributeA slot null rather than an empty array.
	 */
	private static void copyAttributes(Vector[] attributeV, AttributeInfo[][] attributeA) {
		for (int i = 0; i < ATTR_DEF_TYPES.length; i++) {
			if (attributeV[i] != null) {
				attributeA[i] = new AttributeInfo[attributeV[i].size()];
				attributeV[i].copyInto(attributeA[i]);
			}
		}
	}

	/**
	 * Get Dictionary with modifiers.
	 * 
	 * @param tag
	 * @return Dictionary containing modifiers
	 */
	private static Dictionary getModifiers(TagClass tag) {
		String load = tag.getAttribute(LOAD);
		// A missing load attribute means "true". Any value other than "true", in any letter case,
		// becomes "false", because Boolean.valueOf accepts only that word.
		load=(load == null ? Boolean.TRUE : Boolean.valueOf(load)).toString();
		Dictionary modifiers = new Hashtable(1, 1.0F);
		modifiers.put(LOAD, load);
		return modifiers;
	}
	
	/**
	 * Gets the child tag at the given position and checks its element name
	 * @param tag TagClass resulting from a previous parsing of an XML file
	 * @param position position of the child tag
	 * @param name expected element name
	 * @exception IllegalArgumentException thrown when the name of the tag specified by <code>position</code> 
	 * is different from that specified in <code>String name</code> or no such child exists
	 */
	private static TagClass getNamedTag(TagClass tag, int position, String name) {
		try {
			TagClass subTag=tag.getTagAt(position);
			String tagName=subTag.getName();
			if (!name.equals(tagName)) {
				throw new IllegalArgumentException("Illegal '" + tagName + "' element at line " + subTag.getLine() + ". Element '" + name + "' expected.");
			}
			return subTag;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// The position is shown counting from 1. An ArrayIndexOutOfBoundsException from
			// getTagAt is reported as a missing child.
			throw new IllegalArgumentException("Child element '" + name + "' expected at position " + ++position + " in '" + tag.getName() + "' element at line " + tag.getLine());
		}
	}

	/**
	 * @return the content of the tag if its name is <code>name</code>
	 * @exception IllegalArgumentException if tag name is different than <code>name</code> or if the tag content is empty
	 * and it is so specified by <code>nonNull</code>
	 */
	private static String getNamedTagContent(TagClass tag, int position, String name, boolean nonNull) {
		String content;
		TagClass subTag=getNamedTag(tag, position, name);

		content=subTag.getContent();
		// With nonNull, empty or missing content is an error; otherwise it becomes "".
		if (content == null || content.length() == 0) {
			if (nonNull) {
				throw new IllegalArgumentException("Empty '" + name + "' element content at line " + subTag.getLine());
			}
			else {
				content="";
			}
		}
		return content;
	}
}

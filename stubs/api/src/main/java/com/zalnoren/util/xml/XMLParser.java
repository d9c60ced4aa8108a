package com.zalnoren.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the maker's API (com.zalnoren.util.xml): parses an XML document with the JDK's
 * SAX parser into Tag trees and reports each element to an ExTagListener.
 */
public class XMLParser {

	/**
	 * Parses the document and calls the listener for every element, in document order.
	 * 
	 * @param depth
	 *            -1, the only value the callers use: the whole document is reported
	 * @throws IOException
	 *             if the stream can't be read or is not well-formed XML
	 */
	public static void parseXML(InputStream in, final ExTagListener listener, int depth) throws IOException {
		final Stack open = new Stack();
		// the text of each open element, read apart from that of its children
		final Stack texts = new Stack();
		final Locator[] locator = new Locator[1];
		DefaultHandler handler = new DefaultHandler() {
			public void setDocumentLocator(Locator l) {
				locator[0] = l;
			}

			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				Hashtable attributes = new Hashtable();
				for (int i = 0; i < attrs.getLength(); i++) {
					attributes.put(attrs.getQName(i), attrs.getValue(i));
				}
				TagClass tag = new TagClass(qName, attributes, locator[0] == null ? -1 : locator[0].getLineNumber());
				if (!open.isEmpty()) {
					((TagClass) open.peek()).add(tag);
				}
				open.push(tag);
				texts.push(new StringBuffer());
				listener.startTag(tag);
			}

			public void characters(char[] ch, int start, int length) {
				((StringBuffer) texts.peek()).append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				TagClass tag = (TagClass) open.pop();
				tag.setContent(texts.pop().toString());
				listener.endTag(tag);
			}

			// an entity the external DTD would declare is kept in the text as written, "&int;"
			public void skippedEntity(String name) {
				if (!texts.isEmpty()) {
					((StringBuffer) texts.peek()).append('&').append(name).append(';');
				}
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// a document's DTD is not fetched
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(in, handler);
		} catch (SAXException e) {
			throw new IOException("XML parse error: " + e.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.toString());
		}
	}
}

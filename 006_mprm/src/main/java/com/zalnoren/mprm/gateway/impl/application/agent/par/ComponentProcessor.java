/*
 * Turns a provisioning archive's descriptors into a sorted list of client bundle records.
 * readComponents first parses the optional MPRM service descriptor into a
 * bundle-name-to-startup-order table. It then parses the main descriptor, using this object as the
 * tag listener again, and each closed bundle-tgt-descriptor yields one ClientBundleInfo per OSGi
 * bundle child, built from the jar's manifest, its size and its order. The orders must be
 * collected first, because each record looks up its order only once, when it is built.
 * getClientBundleInfos returns the records sorted by StartupOrderComparator.
 */
package com.zalnoren.mprm.gateway.impl.application.agent.par;

import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.gateway.impl.application.agent.StartupOrderComparator;
import com.zalnoren.util.xml.ExTagListener;
import com.zalnoren.util.xml.Tag;
import com.zalnoren.util.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.Constants;

public class ComponentProcessor implements ExTagListener {

	protected Vector bundles = new Vector();
	
	//file name --> physical file location
	private Hashtable fileNames;
	//file name --> size
	private Hashtable sizes;
	// bundle symbolic name --> startup order
	private final Hashtable orders = new Hashtable();

	/**
	 * Reads the startup orders from the MPRM descriptor (if any) and then the
	 * client bundles from the given descriptor file.
	 */
	public void readComponents(String fileID, Hashtable fileNames, Hashtable sizes, PARClientBundle mrpmDescriptor) 
			throws IOException {
		this.fileNames = fileNames;
		this.sizes = sizes;
		// If no extracted file is registered under the descriptor's id, get returns null and
		// initOrders skips order collection without error.
		initOrders(mrpmDescriptor == null ? null : (String)fileNames.get(mrpmDescriptor.getFileID()));
		FileInputStream descriptor = new FileInputStream(fileID);
		try {
			// Records are added from endTag while parsing, so an IOException from one bundle
			// surfaces here wrapped in an IllegalArgumentException.
			XMLParser.parseXML(descriptor, this, -1);
		} finally {
			try {
				descriptor.close();
			} catch (Exception e) {
				//never mind
			}
		}
	}
	
	/**
	 * @return the descriptor components.
	 */
	public ClientBundleInfo[] getClientBundleInfos() {
		ClientBundleInfo[] array = new ClientBundleInfo[bundles.size()];
		// Sorts a copy, so the stored vector keeps descriptor order and each call returns a new
		// array.
		bundles.copyInto(array);
		
		//sort the bundles according to startup order
		StartupOrderComparator comparator = new StartupOrderComparator();
		Arrays.sort(array, comparator);
		return array;
	}
	
	/**
	 * Reads the manifest of a jar.
	 * @param fileId - the id/output file of the client bundle; @see <code>ClientBundleInfo#getId()</code>
	 * @return the manifest as a hashtable; keys are the entries names and values are the appropriate manifest property.
	 */
	private OSGiBundleManifest getManifest(String fileId) throws IOException {
		OSGiBundleManifest manifest = null;
		ZipEntry entry = null;
		ZipInputStream zipReader = new ZipInputStream(new FileInputStream(fileId));
		try {
			while((entry = zipReader.getNextEntry()) != null) {
				// Matching ignores case, so an entry stored as meta-inf/manifest.mf is still
				// found; only the first match is read.
				if(OSGiBundleManifest.MAN.equalsIgnoreCase(entry.getName())) {
					manifest = new OSGiBundleManifest(this);
					// ZipInputStream.read returns -1 at the end of the current entry, so parsing
					// never runs into the next jar entry.
					manifest.parseMeta(zipReader);
					break;
				}
			}
		} catch (Exception e) {
			//will return manifest = null;
			manifest = null;
		} finally {
			try {
				zipReader.close();
			} catch (Exception e) {
				//Never mind.
			}
		}
		// Null covers both a jar with no manifest entry and any failure after the file is opened;
		// the caller turns both into the same IllegalStateException.
		return manifest;
	}
	
	
	
	/**
	 * Parses the MPRM descriptor to collect the bundles' startup orders.
	 */
	private void initOrders(String mrpmDescriptor) throws IOException {
		if(mrpmDescriptor == null) return;
		FileInputStream descriptor = new FileInputStream(mrpmDescriptor);
		try {
			XMLParser.parseXML(descriptor, this, -1);
		} finally {
			try {
				descriptor.close();
			} catch (Exception e) {
				//never mind
			}
		}
	}

	/**
	 * @see com.zalnoren.util.xml.ExTagListener#startTag(com.zalnoren.util.xml.Tag)
	 */
	public void startTag(Tag aTag) throws IllegalArgumentException {
	}

	/**
	 * @see com.zalnoren.util.xml.ExTagListener#endTag(com.zalnoren.util.xml.Tag)
	 */
	public void endTag(Tag aTag) throws IllegalArgumentException {
		if(PARConstants.BUNDLE_TGT_DESCRIPTOR.equals(aTag.getName())) {
			try {
				bundleTGTDescriptor(aTag);
			} catch (IOException ioe) {
				throw new IllegalArgumentException(ioe.getMessage());
			}
		}
		else 
			if(PARConstants.MPRM_DESCRIPTOR.equals(aTag.getName())) {
				mprmDescriptor(aTag);
			}
	}

	
	
	
	
	
	
	/**
	 * Collects the startup order of each bundle listed in the service descriptor.
	 */
	private void mprmDescriptor(Tag aTag) {
		// Walks variant, then bundles, then bundle children, matching these names ignoring case;
		// unrelated children at any level are skipped and every variant is read.
		for(int i = 0; i < aTag.size(); i ++) {
			Tag next = aTag.getTagAt(i);
			String subtagName = next.getName();
			if(subtagName.equalsIgnoreCase(PARConstants.VARIANT)) {
				// <variant>
				for(int ii = 0; ii < next.size(); ii ++) {
					Tag bundlesTag = next.getTagAt(ii);
					String bundlesTagName = bundlesTag.getName();
					if(bundlesTagName.equalsIgnoreCase(PARConstants.BUNDLES)) {
						// <bundles>
						for(int iii = 0; iii < bundlesTag.size(); iii ++) {
							Tag bundleTag = bundlesTag.getTagAt(iii);
							String bundleTagName = bundleTag.getName();
							if(bundleTagName.equalsIgnoreCase(PARConstants.BUNDLE)) {
								// <bundle>
								String name = bundleTag.getContent(0, PARConstants.NAME);
								String order = bundleTag.getContent(1, PARConstants.ORDER);
								// Entries lacking either value are dropped; a name seen again
								// overwrites its earlier order, so the last one wins.
								if(name != null && order != null) {
									this.orders.put(name, order);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only children whose mime-type equals the OSGi bundle type produce records. A matching child
	 * with an empty href, an href missing from the archive's file table, or a jar without a
	 * readable manifest aborts the whole parse.
	 */
	private void bundleTGTDescriptor(Tag aTag) throws IOException {
		Tag next;
		for(int i = 0; i < aTag.size(); i ++) {
			next = aTag.getTagAt(i);
			String mimetype = next.getAttribute(PARConstants.MIME_TYPE);
			if (PARConstants.TGT_BUNDLE_MIME_TYPE.equals(mimetype)) {
				String href = next.getAttribute(PARConstants.HREF);
				if(href == null || href.length() == 0) {
					throw new IllegalArgumentException("'Resource' tag should have `" + PARConstants.HREF + "` attribute.");
				}
				// Keys of fileNames and sizes are archive-relative, e.g. "/bundles/a.jar" is
				// looked up as "bundles/a.jar".
				if(href.charAt(0) == '/') {
					href = href.substring(1);
				}
				
				ClientBundleInfo cbinfo = new ClientBundleInfo();
				String fileId = (String) this.fileNames.get(href);
				if(fileId == null) {
					throw new IllegalStateException("No such resource is found into given PAR: " + href);
				}
				OSGiBundleManifest props = getManifest(fileId);
				if(props == null) {
					throw new IllegalStateException("No 'Manifest.mf' for '" + href + "' is found.");
				}
				
				cbinfo.setId(fileId);

				//set global id and version
				String globalId = (String) props.get(Constants.BUNDLE_SYMBOLICNAME);
				// Falls back from Bundle-SymbolicName to Bundle-Name, then to the file path; text
				// after ';' is cut, e.g. "com.example.a; singleton:=true" becomes "com.example.a".
				if(globalId == null) {//get name
					globalId = (String) props.get(Constants.BUNDLE_NAME);
				}
				if(globalId == null) {
					cbinfo.setGlobalId(fileId);
				} else {
					int idx = globalId.indexOf(';');
					if(idx > 0) {
						globalId = globalId.substring(0, idx);
					}
					cbinfo.setGlobalId(globalId.trim());
				}
				
				cbinfo.setVersion((String) props.get(Constants.BUNDLE_VERSION));
				cbinfo.setType("OSGi Bundle");

				// Sizes use the same stripped href as key; a missing size leaves the record's size
				// unset.
				Integer size = (Integer) this.sizes.get(href);
				if(size != null) {
					cbinfo.setSize(size);
				}

				
				//add startup order
				String cbOrder = (String) this.orders.get(cbinfo.getGlobalId());
				// The lookup uses the trimmed global id, so a descriptor bundle name must equal it
				// exactly; the order is passed on as a raw string.
				if(cbOrder != null) {
					Hashtable params = new Hashtable();
					params.put(PARConstants.ORDER, cbOrder);
					cbinfo.setParams(params);
				}
				
				this.bundles.add(cbinfo);
			}
		}
	}
	
	/**
	 * Holds main-section manifest headers as name-to-value strings, with continuation lines joined
	 * into the value; parsing stops at the first blank line.
	 */
	static class OSGiBundleManifest extends Hashtable {
		
		private static final long serialVersionUID = 1L;
		public static final String MAN = "META-INF/MANIFEST.MF";

		// buff name
		private String name;
		
		private final ComponentProcessor owner;
		
		public OSGiBundleManifest(ComponentProcessor processor) throws IOException {
			super(30);
			this.owner = processor;
		}

		/**
		 * Parses the manifest headers ("name: value" lines, with continuation
		 * lines starting with a space) from the stream and closes it.
		 * @param file
		 * @throws IOException
		 */
		public void parseMeta(InputStream file) throws IOException {
			StringBuffer gbuff = new StringBuffer(31);
			StringBuffer strBuff = new StringBuffer(31);

			// Input is read in chunks of 500 bytes. A line cut at a chunk end is carried over as
			// bytes. Lines end at "\n", "\r" or "\r\n". Bytes are decoded with the platform
			// default charset.
			byte[] buff = new byte[500];
			int  len = 0;
			int i = 0;
			int begin = 0;
			boolean crPending = false;
			// Decoding each line only once it is complete keeps a multi-byte character cut by a
			// chunk boundary intact.
			ByteArrayOutputStream carry = new ByteArrayOutputStream();
			endOfManifest: try {
				while((len = file.read(buff, 0, buff.length)) != -1) {
					crPending = crPending && buff[0] == '\n';
					for(; ; ) {
						if(i == len) {
							if(i != begin) {
								carry.write(buff, begin, i - begin);
							}
							begin = i = 0;
							break;
						}
						if(buff[i] == '\n') {
							if(crPending) {
								crPending = false;
								begin = ++ i;
							} else if(! check(gbuff, strBuff, decode(carry, buff, begin, i))) {
								if(name != null)
									super.put(name, gbuff.toString());
								break endOfManifest;
							} else {
								begin = ++ i;
							}
						} else if(buff[i] == '\r') {
							if(! check(gbuff, strBuff, decode(carry, buff, begin, i))) {
								if(name != null)
									super.put(name, gbuff.toString());
								break endOfManifest;
							} else {
								// A '\r' that ends a chunk cannot yet tell whether a '\n' follows,
								// so that check is left to the next chunk through crPending.
								if(++ i == len) {
									crPending = true;
									begin = i = 0;
									break;
								} else if(buff[i] == '\n') {
									begin = ++ i;
								} else {
									begin = i;
								}
							}
						} else {
							i ++;
						}
					}
				}
				// An unterminated last line sits in carry, since the chunk-end step reset begin
				// and i to 0; an empty carry decodes to "" and check ignores it.
				check(gbuff, strBuff, decode(carry, buff, begin, i));
				if(name != null)
				super.put(name, gbuff.toString());
			} finally {
				file.close();
			}
		}

		private String decode(ByteArrayOutputStream carry, byte[] buff, int begin, int end) {
			if(carry.size() == 0)
				return new String(buff, begin, end - begin);
			carry.write(buff, begin, end - begin);
			String s = carry.toString();
			carry.reset();
			return s;
		}

		private boolean check(StringBuffer gbuff, StringBuffer strBuff, String line) throws IOException {
			char[] lineChars = null;
			if(strBuff.length() == 0) {
				lineChars = line.toCharArray();
			} else {
				lineChars = new char[strBuff.length() + line.length()];
				strBuff.getChars(0, strBuff.length(), lineChars, 0);
				line.getChars(0, line.length(), lineChars, strBuff.length());
				strBuff.setLength(0);
			}
			if(lineChars.length == 0)
				return false;

			int i = 0;
			boolean empty = true;
			boolean isName = lineChars[0] > ' ';
			while(i < lineChars.length) {
				if(lineChars[i] > ' ') {
					empty = false;
					if(! isName) {
						break;
					}
					// The first ':' must be followed by a space, e.g. "Bundle-Version: 1.0" gives
					// name "Bundle-Version" and value "1.0"; "Bundle-Version:1.0" throws.
					if(lineChars[i] == ':') {
						if(i != lineChars.length - 1 && lineChars[i + 1] == ' ')
							break;
						throw new IOException("Wrong Manifest Format");
					}
				}
				i ++;
			}
			if(empty)
				return false;

			if(isName) {
				if(i == lineChars.length) {
					throw new IOException("Wrong Manifest Format");
				}
				// A header's value is complete only once the next header starts, so the previous
				// one is stored here.
				if(name != null) {
					super.put(name, gbuff.toString());
					gbuff.setLength(0);
				}
				name = new String(lineChars, 0, i);
				i += 2;
				int length = lineChars.length - i;
				if(length > 0) {
					gbuff.append(lineChars, i, lineChars.length - i);
				}
			} else {
				// Drops exactly one leading char, e.g. "Bundle-SymbolicName: com.ex" followed by "
				// ample.a" gives "com.example.a".
				gbuff.append(lineChars, 1, lineChars.length - 1);
			}
			return true;
		}
	}

	
}

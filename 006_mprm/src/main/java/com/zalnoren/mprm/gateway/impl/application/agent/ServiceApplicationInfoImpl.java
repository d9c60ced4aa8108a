/*
 * Exposes one application's descriptor, held in an ExternalizableAppInfo, through the
 * ServiceApplicationInfo interface, and adds bundle locations resolved through the agent's
 * bundle-type plugins. Icons and resources are looked up in three tiers: the descriptor's resource
 * dictionary, then the agent's local repository, then the server through the agent's communication
 * proxy, unless the application was imported locally. A server answer is written back to the local
 * repository. A zero-length byte array in any tier marks a resource as known to be absent, so it
 * yields null without further lookups. Resource names come from a comma-separated list stored
 * under a reserved key.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceApplicationInfoImpl implements ServiceApplicationInfo {

	/**
	 * Descriptor that supplies every value this class returns; equality between two instances of
	 * this class and the hash code both delegate to it.
	 */
	ExternalizableAppInfo service;
	/**
	 * Agent that provides the bundle-type plugin tracker, the local resource repository and the
	 * server communication proxy.
	 */
	ApplicationManagementAgentImpl agent;
	
	//property that specifies that an update of the application is available.
	protected boolean updateAvailable;
	
	//property that specifies the available update version.
	protected String updateVersion;
	
	/**
	 * property that specifies if the application has been imported using local
	 * gateway actions. It is used in cases like icon and resource examining. In
	 * case of locally imported application it's not allowed to make request to
	 * the server part.
	 */
	protected boolean locallyImported;

	/**
	 * specifies the name of resource that contains the icon of the application. 
	 */
	private static final String ICON = "$application_icon$";
	/**
	 * specifies the resource that contains all resources names of the application.
	 */
	private static final String RSOURCES_NAMES = "$all_resources_names$";
	
	public ServiceApplicationInfoImpl(ApplicationManagementAgentImpl agent,
			ExternalizableAppInfo info) {
		super();
		this.agent = agent;
		this.service = info;
	}
	
	public String getServiceID() {
		return service.getApplicationId();
	}

	public String getName() {
		return service.getDisplayName();
	}

	public String getDescription() {
		return service.getDescription();
	}

	public String getVersion() {
		return service.getVersion();
	}

	/**
	 * Returns one location per bundle, in the descriptor's bundle order. The descriptor's
	 * installedIDs map turns a bundle id into its installed id. A plugin for the bundle's type may
	 * turn that id into a location; the installed id itself is used when there is no plugin or the
	 * plugin returns null.
	 */
	public String[] getBundleLocations() {
		ClientBundleInfo[] bundles = service.getBundles();
		if (bundles == null) {
			return null;
		}
		String[] locs = new String[bundles.length];
		for (int i = 0; i < bundles.length; i++) {
			String installedID = (String) service.installedIDs.get(bundles[i]
					.getId());
			BundleTypePlugin plugin = agent.btpluginTracker
					.getPlugin(bundles[i].getType());
			if (plugin != null) {
				String installedLocation = plugin.getLocation(installedID);
				locs[i] = installedLocation == null ? installedID
						: installedLocation;
			} else {
				locs[i] = installedID;
			}
		}
		return locs;
	}

	public InputStream getIcon() throws IOException {
		// Runs privileged, so the repository and server lookups are checked against this code's
		// own permissions rather than the caller's.
		return (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Dictionary res = service.getResources();
				byte[] icon = null;
				if (res != null) {
					icon = (byte[]) (byte[]) res.get(ICON);
				}
				//maybe existing information must be cleared????
				if (icon != null) {
					// An empty array means the icon is known to be missing, so null is returned
					// without asking the repository or the server.
					return icon.length > 0 ? new ByteArrayInputStream(icon)
							: null;
				}

				//try to get the icon from the local repository.
				icon = agent.getApplicationResource(service
						.getApplicationId(), ICON);
				
				if (icon != null) {
					return icon.length > 0 ? new ByteArrayInputStream(icon) : null;
				}
				
				// Locally imported applications must not contact the server, so the lookup ends
				// here.
				if (locallyImported) {
					return null;
				}
				
				// Any failure, including the IllegalStateException thrown by toByteArray, is
				// logged and turns into a null result, and nothing is cached in that case.
				try {
					InputStream in = agent.getCommunicationProxy().getApplcationIcon(
							service.getApplicationId());
					if (in != null) {
						icon = toByteArray(in);
					} else {
						// A missing stream is cached as an empty array, so later calls stop at the
						// repository tier instead of asking the server again.
						icon = new byte[0];
					}
					agent.setApplicationResource(service.getApplicationId(), ICON,
							icon);
					return icon.length > 0 ? new ByteArrayInputStream(icon)
							: null;
				} catch (Exception ex) {
					ApplicationManagementAgentImpl.debug(
							"Error while reading icon of application: "
									+ getServiceID(), ex);
					return null;
				}
			}
		});
	}
	
	public Properties getProperties() {
		return service.getProperties();
	}

	/**
	 * Returns a new table without the two reserved keys and without empty arrays, so placeholders
	 * for missing resources are not exposed. Returns null when nothing remains, and also when the
	 * descriptor has no resources.
	 */
	public Dictionary getResources() {
		Dictionary res = service.getResources();
		if (res != null) {
			Hashtable t = new Hashtable();
			Enumeration en = res.keys();
			while (en.hasMoreElements()) {
				Object next = en.nextElement();
				if (ICON.equals(next) || RSOURCES_NAMES.equals(next)) {
					continue;
				}
				byte[] arr = (byte[]) (byte[])res.get(next);
				if (arr != null && arr.length > 0) {
					t.put(next, arr);
				}
			}
			return t.size() == 0 ? null : t;
		}
		return res;
	}

	/**
	 * Serves only names listed in the reserved names entry; any other name yields null even if it
	 * is stored. The lookup then follows the same three tiers and empty-array caching as getIcon.
	 */
	public InputStream getResourceAsStream(String name) throws IOException {
		if (name == null) {
			return null;
		}
	
		if (service.getResources() == null) {
			return null;
		}
		
		return (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Object resNamesAsObject = service.getResources().get(RSOURCES_NAMES);
				String[] resNames = toStringArray(resNamesAsObject);
				if (resNames == null || resNames.length == 0) {
					return null;
				}
				boolean exist = false;
				for (int i = 0; i < resNames.length; i++) {
					// Exact, case-sensitive match against the listed names.
					if (resNames[i].equals(name)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					return null;
				}
				
				byte[] arr = (byte[]) (byte[])service.getResources().get(name);
				if (arr != null) {
					return arr.length == 0 ? null : new ByteArrayInputStream(arr);
				}
				
				//try to get resource from local repository.
				arr = agent.getApplicationResource(
						service.getApplicationId(), name);
				if (arr != null) {
					return arr.length == 0 ? null : new ByteArrayInputStream(arr);
				}
				
				//try to get resource from server.
				if (locallyImported) {
					return null;
				}
					
				try {
					InputStream in = agent.getCommunicationProxy()
							.getResourceStream(service.getApplicationId(), name);
					if (in == null) {
						ApplicationManagementAgentImpl.debug("[WARNING] No stream for resource " + name);
						arr = new byte[0];
					} else {
						arr = toByteArray(in);
					}
					agent.setApplicationResource(service.getApplicationId(),
							name, arr);
					return arr.length == 0 ? null: new ByteArrayInputStream(arr);
				} catch (Exception ex) {
					ApplicationManagementAgentImpl.debug(
							"Error while reading resource of application: "
									+ getServiceID(), ex);
					return null;
				}
			}
		});
	}
	
	/**
	 * Splits the value's string form on commas. StringTokenizer skips empty tokens, so "a,,b"
	 * gives two names. Returns null only for null input.
	 */
	private String[] toStringArray(Object resNamesAsObject) {
		if (resNamesAsObject == null) {
			return null;
		}
		StringTokenizer stok = new StringTokenizer(resNamesAsObject.toString(), ",");
		Vector v = new Vector(stok.countTokens());
		while (stok.hasMoreTokens()) {
			v.addElement(stok.nextToken());
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
	
	
	/**
	 * Picks the most specific localized variant that appears in the names list and serves it
	 * through getResourceAsStream(String). For "help.html" with locale en_US the candidates are
	 * help_en_US.html (tried twice, because the first two patterns coincide when there is no
	 * variant), then help_en.html, then the first listed name starting with help_en, and finally
	 * help.html itself. A null locale falls back to the JVM default.
	 */
	public InputStream getResourceAsStream(String name, Locale locale)
			throws IOException {
		if (name == null) {
			return null;
		}
		if (service.getResources() == null) {
			return null;
		}
		Object resNamesAsObject = service.getResources().get(RSOURCES_NAMES);
		String[] resNames = toStringArray(resNamesAsObject);
		if (resNames == null || resNames.length == 0) {
			return null;
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		//search for the most suitable resource.
		int index = name.lastIndexOf('.');
		String suffix = "";
		String preffix = name;
		
		// index > 0 keeps a leading dot as part of the prefix, so a name such as ".cfg" gets no
		// suffix.
		if (index > 0 && index < name.length()) {
			suffix = name.substring(index);
			preffix = name.substring(0, index);
		}
		
		//search for name <prefix>_<lang>_<country>_<variant><suffix>
		String nameToSearchFor = preffix + '_' + locale.toString() + suffix;
		if (contains(nameToSearchFor, resNames)) {
			return getResourceAsStream(nameToSearchFor);
		} else {
			//search <preffix>_<lang>_<country><suffix>
			nameToSearchFor = preffix + '_' + locale.getLanguage() + '_' + locale.getCountry() + suffix;
			if (contains(nameToSearchFor, resNames)) {
				return getResourceAsStream(nameToSearchFor);
			} else {
				nameToSearchFor = preffix + '_' + locale.getLanguage() + suffix;
				//search for <prefix>_<lang><suffix>
				if (contains(nameToSearchFor, resNames)) {
					return getResourceAsStream(nameToSearchFor);
				} else {
					//search in all resources for name starting with <preffix>_<lang><any>
					for (int i = 0; i < resNames.length; i++) {
						// The first name in list order that begins with <prefix>_<lang> wins, such
						// as help_en_GB.html for locale en_US.
						if (resNames[i].startsWith(preffix + '_' + locale.getLanguage())) {
							return getResourceAsStream(resNames[i]);
						}
					}
					// Unlocalized fallback, still subject to the names-list check.
					return getResourceAsStream(name);
				}
			}
		}
	}

	private boolean contains(String s, String[] sarr) {
		if (sarr == null || sarr.length == 0) {
			return false;
		}
		for (int i = 0; i < sarr.length; i++) {
			if (sarr[i].equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Never returns null: when the resources or the names entry are missing, an empty array is
	 * returned.
	 */
	public String[] getResourcesNames() {
		if (service.getResources() == null) {
			return new String[0];
		}
		Object resNamesAsObject = service.getResources().get(RSOURCES_NAMES);
		String[] result = toStringArray(resNamesAsObject);
		return result == null ? new String[0] : result;
	}
	
	/**
	 * Two instances of this class are equal when their descriptors are equal. Any other
	 * implementation is compared field by field, with bundle locations compared ignoring order and
	 * with properties and resources compared by content.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ServiceApplicationInfo)) {
			return false;
		}
		if (object instanceof ServiceApplicationInfoImpl) {
			ServiceApplicationInfoImpl impl = (ServiceApplicationInfoImpl)object;
			return service.equals(impl.service);
		}
		ServiceApplicationInfo sainfo = (ServiceApplicationInfo)object;
        if (equals(getServiceID(), sainfo.getServiceID())
            && equals(getName(), sainfo.getName())
            && equals(getDescription(),sainfo.getDescription())
            && equals(getVersion(), sainfo.getVersion())
            && arraysEquals(getBundleLocations(), sainfo.getBundleLocations())
            && dictionariesEquals(getProperties(), sainfo.getProperties())
            && dictionariesEquals(getResources(), sainfo.getResources())) {
            return true;
        }
        return false;
	}

	public int hashCode() {
		return service.hashCode();
	}
	
	private boolean equals(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}

	/**
	 * A null dictionary counts as equal to an empty one. Values are compared with equals(Object,
	 * Object), so byte-array resources match by content.
	 */
	private boolean dictionariesEquals(Dictionary dictionary1, Dictionary dictionary2) {
		if (dictionary1 == dictionary2){
			return true;
        }
        if ((dictionary1 == null) && (dictionary2.size() == 0) || (dictionary2 == null) && (dictionary1.size() == 0)){
        	return true;
        }
        if (dictionary1 == null || dictionary2 == null || dictionary1.size() != dictionary2.size()) {
            return false;
        }
        for (Enumeration keys = dictionary1.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (!equals(dictionary1.get(key), dictionary2.get(key))) {
                return false;
            }
        }
        return true;
	}

	private boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2){
			return true;
        }
        if (obj1 == null || obj2 == null){
        	return false;
        }
        // Arrays are compared element by element through reflection. The comparison recurses, so
        // nested arrays and primitive arrays such as byte[] compare by content.
        if (obj1.getClass().isArray()) {
        	if (!obj2.getClass().isArray()) {
                return false;
            }
            int size = Array.getLength(obj1);
            if (Array.getLength(obj2) != size){
                return false;
            }
            for (int i = 0; i < size; i++){
                if (!equals(Array.get(obj1, i), Array.get(obj2, i))){
                    return false;
                }
            }
            return true;
        }
		return obj1.equals(obj2);
	}

	/**
	 * The arrays must have equal length, and each element of the first must appear somewhere in
	 * the second. Order is ignored, so [a, b] matches [b, a].
	 */
	private boolean arraysEquals(Object[] array1, Object[] array2) {
		if (array1 == array2){
            return true;
        }
        if (array1 == null || array2 == null || array1.length != array2.length){
            return false;
        }
        for (int i = 0; i < array1.length; i++) {
            int t = 0;
            for (; t < array2.length; t++){
                if (array1[i].equals(array2[t])) {
                    break;
                }
            }
            if (t == array2.length) {
                return false;
            }
        }
        return true;
	}
	
	/**
	 * Reads the whole stream into an exact-size array and always closes it. Each read adds at most
	 * 1024 bytes and the buffer starts at 4096, so one doubling always makes room. For example,
	 * pos 4000 plus 1000 bytes read grows the buffer to 8192.
	 */
	private byte[] toByteArray(InputStream is) {
		if (is == null) {
			return null;
		}
		int bytesRead = 0;
		try {
			byte[] res = new byte[4096];
			byte[] buffer = new byte[1024];
			int pos = 0;
			while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
				if (pos + bytesRead > res.length) {
					byte[] b = new byte[res.length*2];
					System.arraycopy(res, 0, b, 0, res.length);
					res = b;
				}
				System.arraycopy(buffer, 0, res, pos, bytesRead);
				pos = pos + bytesRead;
			}
			byte[] result = new byte[pos];
			System.arraycopy(res, 0, result, 0, pos);
			return result;
		} catch (IOException ioe) {
			// An IOException becomes an unchecked IllegalStateException, which the privileged
			// lookups catch and log.
			throw new IllegalStateException(
					"Error encountered while reading stream: " + ioe.getMessage());
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

}

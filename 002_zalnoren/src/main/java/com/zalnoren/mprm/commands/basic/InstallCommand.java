package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command for installing a group of bundles.
 * The group can be anonymous group which means one location from which
 * no variant can be composed.
 * 
 */


public class InstallCommand extends BasicCommand
{
    /**
     * Bundle locations
     */
    public String [] locations;
    
    /**
     * The location of the device
     */
    public String targetLocation;
    
    /**
     * '-nostart' option for installation
     */
    public boolean nostartOptionON;
 
    /**
     * 'smart' option for group installation
     */
    public boolean smartOptionON;
    
    /**
     * Variant name
     */
    public String variantName;

    /**
     * configurations
     */
    public Dictionary[] configs;
    
    /**
     * Permissions
     */
    public String[] perms;
    
    /**
     * Profiled configurations
     */
    private Hashtable profiledConfigs;
    
    /**
     * Empty profile configs. 
     */
    private Dictionary[] emptyProfileConfigs;
    
    /**
     * Class for configuration dictionary
     */
    static Class externalizableDictionaryClass;
    
    /**
     * Constructor
     */
    public InstallCommand()
    {
    }
    
    /**
     * Constructor
     * @param location - String representing location from where is the Component
     * @param nostart - '-nostart' option ON/OFF
     * @param smart - '-smart option ON/OFF
     */
    public InstallCommand(String location, boolean nostart, boolean smart)
    {
        // A single location becomes a one-element array with no configurations, no permissions and
        // no variant name.
        this(new String[]{location}, null, null, null, nostart, smart);
    }

    /**
     * Constructor
     * @param locations - array with the locations of the bundles
     * @param configs - array with dictionaries with the configurations that 
     * should be set to the installed bundles (connectors and/or services)
     * @param perms - array with permissions that should be granted to the 
     * installed bundles 
     * @param variantName - name of the variant, may be null
     * @param nostart - '-nostart' option ON/OFF
     * @param smart - '-smart option ON/OFF
     */
    public InstallCommand(String[] locations, Dictionary[] configs,
            String[] perms, String variantName, boolean nostart, boolean smart)
    {
        type = 5;
        this.locations = locations;
        this.configs = configs;
        this.perms = perms;
        nostartOptionON = nostart;
        smartOptionON = smart;
        this.variantName = variantName;
    }
    
    /**
     * Gets configurations for specified profile
     * 
     * @param profile profile name
     * @return the configurations of the profile
     */
    public Dictionary[] getProfiledConfigs(String profile) 
    {
        // Null and the empty string both select the default profile slot.
        if (profile == null || profile.length() == 0) {
            return emptyProfileConfigs;
        }
        // Returns null both when no profile was ever set and when this profile is unknown.
        if (profiledConfigs == null) {
            return null;
        }
        return (Dictionary[]) profiledConfigs.get(profile);
    }

    /**
     * Gets the bundle locations
     * 
     * @return the bundle locations
     */
	public String[] getLocations() 
	{
		return locations;
	}

    /**
     * Sets profiled configurations
     * @param profile the profile, if null, then default dictionary
     * @param d the dictionary
     */
    public void setProfiledConfigs(String profile, Dictionary[] d)
    {
        // Null and "" share the default slot, matching getProfiledConfigs.
        if (profile == null || profile.length() == 0) {
            emptyProfileConfigs = d;
            return;
        }
        // Only creation of the table is locked, so two first callers cannot each create their own.
        // Hashtable.put synchronizes on its own.
        synchronized (this) {
            if (profiledConfigs == null) {
                profiledConfigs = new Hashtable();
            }
        }
        profiledConfigs.put(profile, d);
    }

	public void readObject(InputStream in)
		throws Exception
	{
        // The field order must match writeObject exactly: type, locations, perms, configs,
        // variant, smart, nostart, target location.
        readType(in);
        locations = StringStreamer.readStringArray(in);
        perms = StringStreamer.readStringArray(in);
        readConfigs(in);
        variantName = StringStreamer.readString(in);
		// Each flag is one byte, and any nonzero byte reads as true.
		smartOptionON = in.read() != 0;
		nostartOptionON = in.read() != 0;
		targetLocation = StringStreamer.readString(in);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
        writeType(out);
        StringStreamer.writeStringArray(out, locations);
        StringStreamer.writeStringArray(out, perms);
        writeConfigs(out);
        StringStreamer.writeString(out, variantName);
		out.write(smartOptionON ? 1 : 0);
		out.write(nostartOptionON ? 1 : 0);
		StringStreamer.writeString(out, targetLocation);
	}
	
	private void readConfigs(InputStream in)
		throws Exception
	{
		// A zero marker byte means no configurations. Otherwise a one-byte count follows.
		if (in.read() == 0) {
			configs = null;
			return;
		}
		configs = new Dictionary[in.read()];
		for (int i = 0; i < configs.length; i++) {
			// The dictionary class is loaded on first use and cached in the static field.
			configs[i] = DictionaryStreamer.readDictionary(in, externalizableDictionaryClass == null ?
				(externalizableDictionaryClass = loadClass("com.zalnoren.util.io.ExternalizableDictionary"))
				: externalizableDictionaryClass);
		}
	}
	
	private void writeConfigs(OutputStream out)
		throws Exception
	{
		if (configs == null) {
			out.write(0);
			return;
		}
		out.write(1);
		// The count is one byte, so it must stay within 0 to 255 to read back unchanged.
		out.write(configs.length);
		for (int i = 0; i < configs.length; i++) {
			DictionaryStreamer.writeDictionary(out, configs[i]);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
    public String toString()
    {
		StringBuffer buff = new StringBuffer();

		buff.append("INSTALL ");
		if (nostartOptionON) {
			buff.append("-nostart ");
		}
		if (smartOptionON) {
			buff.append("-smart ");
		}
		buff.append("(");
		// The braced form lists the first location, then the variant name or, lacking one, each
		// configuration, then the permissions. The bare location is printed only when there are no
		// permissions, no variant name and no configurations.
		if (perms != null || variantName != null || configs != null) {
			buff.append("{");
			buff.append(CommandUtils.makeScriptString(locations[0]));
			buff.append(", ");
			if (variantName != null) {
				buff.append(CommandUtils.makeScriptString(variantName));
				buff.append(", ");
			} else if (configs != null) {
				for (int i = 0; i < configs.length; i++) {
					// The pid comes from the "service.pid" entry, which is skipped in the property
					// list below.
					String pid = (String) configs[i].get("service.pid");
					buff.append(CommandUtils.makeScriptString(pid));
					buff.append(": [");
					Enumeration e = configs[i].keys();
					while (e.hasMoreElements()) {
						String propName = (String) e.nextElement();
						if (propName.equals("service.pid")) {
							continue;
						}
						buff.append(CommandUtils.makeScriptString(propName));
						buff.append(" = ");
						Object val = configs[i].get(propName);
						String shortClassName = shortClassName(val);
						if (val.getClass().isArray()) {
							arrayToString(buff, val);
						} else if (shortClassName.equals("Vector")) {
							vectorToString(buff, (Vector) val);
						} else {
							argToString(buff, val);
							if (!shortClassName.equals("String")) {
								buff.append(" AS ");
								buff.append(shortClassName);
							}
						}
						buff.append(", ");
					}
					// Strips the ", " after the last property, if any, before closing the bracket.
					if (buff.charAt(buff.length() - 1) != '[') {
						buff.deleteCharAt(buff.length() - 1);
						buff.deleteCharAt(buff.length() - 1);
					}
					buff.append("] ");
					buff.append(", ");
				}
			}
			// With no permissions, the trailing ", " after the last entry is removed. Otherwise a
			// bracketed list follows.
			if (perms == null) {
				buff.deleteCharAt(buff.length() - 1);
				buff.deleteCharAt(buff.length() - 1);
			} else {
				buff.append("[");
				for (int i = 0; i < perms.length; i++) {
					buff.append("(");
					// Permissions are appended raw, each wrapped in parentheses.
					buff.append(perms[i]);
					buff.append(")");
					buff.append(", ");
				}
				buff.deleteCharAt(buff.length() - 1);
				buff.deleteCharAt(buff.length() - 1);
				buff.append("]");
			}
			buff.append("}");
		} else {
			buff.append(CommandUtils.makeScriptString(locations[0]));
		}
		buff.append(")");
		rankingToString(buff);
        return buff.toString();
    }
    
    /**
     * Returns the short name of a class for object "obj"
     * (without package name)
     *
     * @param obj 
     * @return
     */
    public String shortClassName(Object obj)
    {
        // "java.util.Vector" gives "Vector". A name with no package is kept whole because
        // lastIndexOf returns -1.
        String className = obj.getClass().getName();
        int lastInd = className.lastIndexOf('.');
        return className.substring(lastInd + 1);
    }
    
    private void vectorToString(StringBuffer sb, Vector v)
    {
        sb.append("(");
        for (int k = 0; k < v.size(); k++) {
            argToString(sb, v.elementAt(k));
            sb.append(", ");
        }
                
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
                
        sb.append(")");
    }
        
    private void arrayToString(StringBuffer sb, Object arr)
    {
        String componentClassName = arr.getClass().getComponentType().getName();
        int len = Array.getLength(arr);
        sb.append("(");
        for (int k = 0; k < len; k++) {
            argToString(sb, Array.get(arr, k));
            sb.append(", ");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
            
        // The suffix is the short name of the component class, e.g. " AS Array(Integer)" for an
        // Integer[].
        sb.append(") AS Array(");
        sb.append(componentClassName.substring(componentClassName.lastIndexOf('.') + 1));
        sb.append(")");
    }

    private void argToString(StringBuffer sb, Object arg)
    {
        sb.append(CommandUtils.makeScriptString(arg.toString()));
    }  
    
    static Class loadClass(String className)
    {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		// Wraps ClassNotFoundException in an Error, so a missing dictionary class surfaces
    		// from readObject as NoClassDefFoundError.
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
}

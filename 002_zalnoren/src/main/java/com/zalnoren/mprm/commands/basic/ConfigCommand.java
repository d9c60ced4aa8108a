package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Command that either: creates new or sets properties (configuration) to a
 * service.
 * 
 */

public class ConfigCommand extends BundleCommandAction
{
    /**
     * Persistent id
     */
    public String pid;
    
    /**
     * Dictionary of the properties
     */
    public Dictionary props;
    
    /**
     * Class for configuration dictionary
     */
    static Class externalizableDictionaryClass;
    
    /**
     * Constructor
     * @param command_type - create for creation of set for setting a config
     * @param servicePID - pid of the service which configuration will be set
     * @param properties - Dictionary with the properties which should be set 
     * as a service configuration
     */
    public ConfigCommand(int command_type, String servicePID, Dictionary properties)
    {
        type = command_type;
        pid = servicePID;
        props = properties;
    }

    /**
     * Constructor
     */
    public ConfigCommand()
    {
    }
    
	public void readObject(InputStream in)
		throws Exception
	{
		// The order is base fields, type, pid, then properties. writeObject must write them in the
		// same order or the stream misaligns.
		super.readObject(in);
		readType(in);
		pid = StringStreamer.readString(in);
		// The dictionary class is loaded on the first read and cached in the static field for all
		// later reads.
		props = DictionaryStreamer.readDictionary(in, externalizableDictionaryClass == null ? 
			(externalizableDictionaryClass = loadClass("com.zalnoren.util.io.ExternalizableDictionary"))
			: externalizableDictionaryClass);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
		super.writeObject(out);
		writeType(out);
		StringStreamer.writeString(out, pid);
		DictionaryStreamer.writeDictionary(out, props);
	}
    
	/**
	 * {@inheritDoc}
	 */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
		// Without properties nothing is rendered, not even the pid.
		if (props == null) {
			return "";
		}
		
        // 11 is the "set configuration" command type
        if (type == 11) {
            sb.append("SET ");
        } else {
            sb.append("CREATE ");
        }
        sb.append(CommandUtils.makeScriptString(pid));
        sb.append(": [");
        
        Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            String propName = (String)e.nextElement();
            sb.append(CommandUtils.makeScriptString(propName));
            sb.append(" = ");
            Object val = props.get(propName);
            String shortClassName = shortClassName(val);
            // The array test must come first, because an array class name such as
            // "[Ljava.lang.String;" would give the short name "String;".
            if (val.getClass().isArray()) {
                arrayToString(sb, val);
            } else if (shortClassName.equals("Vector")) {
                vectorToString(sb, (Vector) val);
            } else {
                argToString(sb, val);
                // Non-String scalars get a type suffix, e.g. an Integer value is followed by " AS
                // Integer".
                if (!shortClassName.equals("String")) {
                    sb.append(" AS ");
                    sb.append(shortClassName);
                }
            }
            sb.append(", ");
        }
        // Removes the ", " left after the last property.
        if (!props.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("] ");
		rankingToString(sb);
        return sb.toString();
    }

    /**
     * Returns the short name of a class for object "obj"
     * (without package name)
     */
    public String shortClassName(Object obj)
    {
        return shortClassName(obj.getClass().getName());
    }
    
    /**
     * Gets the class short name from the fully qualified name 
     * @param className - the name of the class with package
     * @return Short class name 
     */
    public String shortClassName(String className)
    {
        // lastIndexOf returns -1 when there is no package, so the whole name is kept.
        // "java.util.Vector" gives "Vector".
        int lastInd = className.lastIndexOf('.');
        return className.substring(lastInd + 1);
    }
    
    private void vectorToString(StringBuffer sb, Vector v)
    {
        sb.append("(");
        if (v.size() > 0) {
            argToString(sb, v.elementAt(0));
        }
        for (int k = 1; k < v.size(); k++) {
            sb.append(", ");
            argToString(sb, v.elementAt(k));
        }
        // The element type is taken from the first element only, and an empty vector is labelled
        // Vector(String).
        sb.append(") AS Vector(");
        if (v.size() > 0) {
            sb.append(shortClassName(v.elementAt(0)));
        } else {
            sb.append("String");
        }
        sb.append(")");
    }
        
    private void arrayToString(StringBuffer sb, Object arr)
    {
        // For primitive arrays the component name has no dot, e.g. "int", and is used as it is.
        String componentClassName = arr.getClass().getComponentType().getName();
        int len = Array.getLength(arr);
        sb.append("(");
        if (len > 0) {
            argToString(sb, Array.get(arr, 0));
        }
        for (int k = 1; k < len; k++) {
            sb.append(", ");
            argToString(sb, Array.get(arr, k));
        }
        sb.append(") AS Array(");
        sb.append(shortClassName(componentClassName));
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
    		// Turns the checked exception into an Error, so readObject callers see a missing
    		// dictionary class as NoClassDefFoundError.
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
}

package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command that removes properties for some service.
 * 
 */

public class RemConfigCommand extends BundleCommandAction
{
    /**
     * Persistent id 
     */
    public String pid;
    
    /**
     * Names of the properties that should be removed
     */
    public String [] names;
    
    /**
     * Constructor 
     */
    public RemConfigCommand()
    {
    }
	
    /**
     * Constructor
     * @param servicePID - Persistent id of the service
     * @param propsToRemove - array of properties names that should be removed
     */
    public RemConfigCommand(String servicePID, String [] propsToRemove)
    {
        // Type 12 is set only by this constructor. The no-argument form leaves it for readObject.
        type = 12;
        pid = servicePID;
        names = propsToRemove;
    }
    
	public void readObject(InputStream in)
		throws Exception
	{
		// Reads base fields, type, pid and names in the same order as writeObject.
		super.readObject(in);
		readType(in);
		pid = StringStreamer.readString(in);
		names = StringStreamer.readStringArray(in);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
		super.writeObject(out);
		writeType(out);
		StringStreamer.writeString(out, pid);
		StringStreamer.writeStringArray(out, names);
	}

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
    	// Null names render nothing.
    	if (names == null) {
    		return "";
    	}
        StringBuffer buff = new StringBuffer("REMOVE ");
        buff.append(CommandUtils.makeScriptString(pid));
        // An empty array renders only "REMOVE" and the pid, with no ranking.
        if (names.length == 0) {
            return buff.toString();
        }
        buff.append(": (");
        // Each name is followed by ", ", which the two deletes below trim before ")".
        for (int i = 0; i < names.length; i++) {
			buff.append(CommandUtils.makeScriptString(names[i]));
            buff.append(", ");
        }
        buff.deleteCharAt(buff.length() - 1);
        buff.deleteCharAt(buff.length() - 1);
        buff.append(") ");
		
		rankingToString(buff);
        return buff.toString();
    }
}

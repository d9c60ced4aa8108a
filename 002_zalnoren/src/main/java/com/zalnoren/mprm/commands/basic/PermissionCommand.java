package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command that grant permission to a bundle.
 * 
 */

public class PermissionCommand extends BundleCommandAction
{
    /**
     * String representation of the permission that will be granted
     */
    public String [] perms;
    
    /**
     * Constructor
     */
    public PermissionCommand()
    {
    }
    
    /**
     * Constructor
     * @param command_type - ADD for adding a new permission
     * @param permission - string representing the new permission
     */
    public PermissionCommand(int command_type, String [] permission)
    {
        type = command_type;
        perms = permission;
    }
    
	public void readObject(InputStream in)
		throws Exception
	{
		// Reads base fields, type and permissions in the same order as writeObject.
		super.readObject(in);
		readType(in);
		perms = StringStreamer.readStringArray(in);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
		super.writeObject(out);
		writeType(out);
		StringStreamer.writeStringArray(out, perms);
	}
	
	/**
	 * {@inheritDoc}
	 */
    public String toString()
    {
    	// Null or empty permissions render as an empty string, with no ranking.
    	if (perms == null || perms.length == 0) {
    		return "";
    	}
    	
        StringBuffer buff = new StringBuffer();
		
		buff.append("ADD PERMISSION ");

		buff.append("[");
		// Permissions are appended raw, and the two deletes below strip the final ", ".
		for (int i = 0; i < perms.length; i++) {
			buff.append(perms[i]);
			buff.append(", ");
		}
		buff.deleteCharAt(buff.length() - 1);
		buff.deleteCharAt(buff.length() - 1);
		buff.append("]");

		rankingToString(buff);
        return buff.toString();
    }
    
}

package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.util.commands.CommandUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class wraps custom commands received from other clients. In such case
 * the commands must be stored as Command in file but the persist mechanism
 * extends BasicCommand.
 * 
 */
public class CustomCommand extends BasicCommand
{
    /**
     * Set only by the one-argument constructor or by readObject. toString dereferences it.
     */
    private Command custom;

    /**
	 * Constructor
	 */
	public CustomCommand()
    {
    }
    
    /**
     * Constructor
     * @param customComamnd - custom command that will be encapsulated and stored in file
     */
    public CustomCommand(Command customComamnd)
    {
        type = 34;
        custom = customComamnd;
    }
    
    /**
     * Returns the encapsulated custom command
     * @return the encapsulated custom command
     */
	public Command getCustomCommand()
    {
        return custom;
    }
    
	public void readObject(InputStream in)
		throws Exception
	{
	    // The type precedes the nested command, matching writeObject.
	    readType(in);
	    // Wraps only when needed, so a caller's DataInputStream is used directly.
	    DataInputStream din = in instanceof DataInputStream ?
	            ((DataInputStream) in) :
	            new DataInputStream(in);
	    custom = CommandUtils.readCommand(din);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
	    writeType(out);
	    // Wraps only when needed, so a caller's DataOutputStream is used directly.
	    DataOutputStream dout = out instanceof DataOutputStream ?
	            ((DataOutputStream) out) :
	            new DataOutputStream(out);
	    CommandUtils.writeCommand(dout, custom);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
	    // Needs custom to be set, which the no-argument constructor alone does not do.
	    return custom.toString();
	}

}

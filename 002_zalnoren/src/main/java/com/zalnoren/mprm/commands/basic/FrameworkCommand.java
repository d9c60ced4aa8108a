/*
 * Holds a numeric command type plus up to three string arguments and turns them into a script
 * line. writeObject stores the type as four bytes, most significant first, followed by arg1, arg2
 * and arg3; readObject must consume them in exactly that order. toString picks the text by type,
 * and the meaning of each argument depends on that type. An unknown type contributes no text of
 * its own, leaving only the ranking suffix.
 */
package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command that configures system properties. It can optionaly lock/unlock resolving.
 * 
 */
public class FrameworkCommand extends BasicCommand
{
    /**
     * Arguments of the command; their meaning depends on the command type
     */
    public String arg1, arg2, arg3;
    
    /**
     * Constructor
     */
    public FrameworkCommand()
    {
    }

    /**
     * Constructor
     * @param command_type 
     */
    public FrameworkCommand(int command_type)
    {
        // Leaves all three arguments null, which suits the types whose output reads no argument
        // (27, 28, 29, 37, 55).
        type = command_type;
    }

    /**
     * Constructor
     * @param command_type
     * @param arg1
     * @param arg2
     * @param arg3
     */
    public FrameworkCommand(int command_type, String arg1, String arg2, String arg3)
    {
        type = command_type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
    
	public void readObject(InputStream in)
		throws Exception
	{
		// Rebuilds the type from four big-endian bytes without calling readType, e.g. bytes 0, 0,
		// 0, 41 give 41. At end of stream read() returns -1, which the mask turns into 255.
		type = ((in.read() & 0xFF) << 24) + ((in.read() & 0xFF) << 16)
			+ ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 0);
		arg1 = StringStreamer.readString(in);
		arg2 = StringStreamer.readString(in);
		arg3 = StringStreamer.readString(in);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
		// Writes the most significant byte first so that readObject's shifts restore the same int;
		// type 41 is written as 0, 0, 0, 41.
		out.write((type >>> 24) & 0xFF);
		out.write((type >>> 16) & 0xFF);
		out.write((type >>> 8) & 0xFF);
		out.write((type >>> 0) & 0xFF);
		StringStreamer.writeString(out, arg1);
		StringStreamer.writeString(out, arg2);
		StringStreamer.writeString(out, arg3);
	}
	
	/**
	 * {@inheritDoc}
	 */
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        
        // There is no default case, so a type not listed here adds nothing to the buffer.
        switch(type)
        {
			case 16:
				buff.append("SET SYSTEM PROPERTY ");
				buff.append(CommandUtils.makeScriptString(arg1));
				buff.append(" = ");
				buff.append(CommandUtils.makeScriptString(arg2));
				break;	
        	case 26:
				buff.append("REMOVE SYSTEM PROPERTY ");
				buff.append(CommandUtils.makeScriptString(arg1));
        		break;	
            case 28:
                buff.append("LOCK");
                break;
            case 29:
                buff.append("UNLOCK");
                break;
            case 27:
                buff.append("SYNC");
                break;
            case 37:
                buff.append("UNREGISTER");
                break;
            case 17:
                buff.append("EXEC ");
                buff.append(CommandUtils.makeScriptString(arg1));
                break;
            case 40:
                buff.append("UPDATE ");
                buff.append("GROUP ");
                buff.append(CommandUtils.makeScriptString(arg1));
                break;
            case 41:
                buff.append("INSTALL ");
                buff.append("GROUP ");
                // Flags travel as strings. Calling equals on the literal makes a null arg2 or arg3
                // read as false, and the match is case-sensitive.
                if ("true".equals(arg2)) {
                	buff.append("-nostart ");
                }
                if ("true".equals(arg3)) {
                	buff.append("-smart ");
                }
                buff.append(CommandUtils.makeScriptString(arg1));
                break;
            case 42:
                buff.append("UNINSTALL ");
                buff.append("GROUP ");
                buff.append(CommandUtils.makeScriptString(arg1));
                break;
            case 43:
                buff.append("SET ");
                buff.append("START ");
                buff.append("LEVEL ");
                // arg1 is appended raw here, without makeScriptString, so a null arg1 prints as
                // "null".
                buff.append(arg1);
                break;
            case 44:
                buff.append("SET ");
                buff.append("INITIAL ");
                buff.append("START ");
                buff.append("LEVEL ");
                buff.append(arg1);
                break;
            case 55:
                buff.append("REFRESH_PACKAGES");
                break;    
        }

		// Runs for every type, including unmatched ones, after the type-specific text.
		rankingToString(buff);
        return buff.toString();
    }

}

package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command that calls some procedure.
 * 
 */
public class CallCommand  extends BasicCommand 
{
	/**
	 * Name of the procedure
	 */
	private String calledProcedure;
	
	/**
	 * Stringed arguments of the procedure 
	 */
	private String [] callParams;
	
	/**
	 * Constructor 
	 */
	public CallCommand()
	{
		// Type 38 is fixed here. The two-argument constructor chains to this one, so every
		// instance carries it.
		type = 38;
	}
	
	/**
	 * Constructor
	 * @param procedure - name of the procedure that will be called
	 * @param args - string type arguments
	 */
	public CallCommand(String procedure, String [] args)
	{
		this();
		calledProcedure = procedure;
		callParams = args;
	}
	
	/**
	 * The stream holds only the procedure name and the argument array, not the type. The field
	 * order must match writeObject.
	 */
	public void readObject(InputStream in)
		throws Exception
	{
		calledProcedure = StringStreamer.readString(in);
		callParams = StringStreamer.readStringArray(in);
	}
	
	public void writeObject(OutputStream out)
		throws Exception
	{
		StringStreamer.writeString(out, calledProcedure);
		StringStreamer.writeStringArray(out, callParams);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("CALL ");
		sb.append(CommandUtils.makeScriptString(calledProcedure));
		sb.append(" (");
		// With null or no arguments the result is "CALL " plus the name plus " ()".
		if (callParams == null || callParams.length == 0) {
			sb.append(")");
			return sb.toString();
		}
		// Each argument is followed by ", ", and the two deletes below strip the last one, e.g.
		// "CALL p (a, b)".
		for (int i = 0; i < callParams.length; i++) {
			sb.append("");
			sb.append(CommandUtils.makeScriptString(callParams[i]));
			sb.append(", ");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		
		return sb.toString();
	}
}

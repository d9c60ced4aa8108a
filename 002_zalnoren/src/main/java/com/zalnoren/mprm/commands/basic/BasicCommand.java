package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.commands.Command;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>BasicCommand</code> class represent a basic command.
 * The descendants of <code>BasicCommand</code> are commands actions
 *    that contains information for particular action that should be performed on given elements.
 * Each command has its own command state describing the action and pair constraints on each field in the managed universe.
 * The command may be global - the state of every managed system element must be changed and the elements are selected based on constraints.
 */
abstract public class BasicCommand implements Command {

	/*
	  Type
		1) 4 bytes command type
		2) 4 bytes command ranking
	*/

	/**
	 * Constant denoting basic command - <code>mprm.basic</code>.
	 */
	public static final String BASIC_TYPE = "mprm.basic";	// the base type..

	/**
	 * Constant denoting <code>INSTALL_BUNDLE</code> command code - 5.
	 */
	public static final int INSTALL_BUNDLE = 5;
	
	/**
	 * Constant denoting bundle command code - 6.
	 */
	public static final int BUNDLE_COMMAND = 6;
	
	/**
	 * Constant denoting <code>UNINSTALL_BUNDLE</code> command code - 7.
	 */
	public static final int UNINSTALL_BUNDLE = 7;
	
	/**
	 * Constant denoting <code>START_BUNDLE</code> command code - 8.
	 */
	public static final int START_BUNDLE = 8;

	/**
	 * Constant denoting <code>STOP_BUNDLE</code> command code - 9.
	 */
	public static final int STOP_BUNDLE = 9;
	
	/**
	 * Constant denoting <code>UPDATE_BUNDLE</code> command code - 10.
	 */
	public static final int UPDATE_BUNDLE = 10;

  /**
   * Constant denoting <code>SET_CONFIGURATION</code> command code - 11.
   */
  public static final int SET_CONFIGURATION = 11;

  /**
   * Constant denoting <code>REMOVE_CONFIGURATION</code> command code - 12.
   */
  public static final int REMOVE_CONFIGURATION = 12;

  /**
   * Constant denoting <code>CREATE_CONFIGURATION</code> command code - 13.
   */
  public static final int CREATE_CONFIGURATION = 13;

  /**
   * Constant denoting <code>SET_PERMISSION</code> command code - 14.
   */
  public static final int SET_PERMISSION = 14;

  /**
   * Constant denoting <code>REMOVE_PERMISSION</code> command code - 15.
   */
  public static final int REMOVE_PERMISSION = 15;

  /**
   * Constant denoting <code>SET_SYSTEM_PROPERTY</code> command code - 16.
   */
  public static final int SET_SYSTEM_PROPERTY = 16;

  /**
   * Constant denoting <code>EXEC_CONSOLE_COMMAND</code> command code - 17.
   */
  public static final int EXEC_CONSOLE_COMMAND = 17;

  /**
   * Constant denoting <code>REM_SYSTEM_PROPERTY</code> command code - 26.
   */
  public static final int REM_SYSTEM_PROPERTY = 26;

  /**
   * Constant denoting <code>SYNC</code> command code - 27.
   */
  public static final int SYNC = 27;

  /**
   * Constant denoting <code>LOCK</code> command code - 28.
   */
  public static final int LOCK = 28;
  
  /**
   * Constant denoting <code>UNLOCK</code> command code - 29.
   */
  public static final int UNLOCK  = 29;
  
  /**
   * Constant denoting <code>LOCK_BUNDLE</code> command code - 30.
   */
  public static final int LOCK_BUNDLE  = 30;
  
  /**
   * Constant denoting <code>UNLOCK_BUNDLE</code> command code - 31.
   */
  public static final int UNLOCK_BUNDLE = 31;
  
  /**
   * Constant denoting <code>CUSTOM_COMMAND</code> command code - 34.
   */
  public static final int CUSTOM_COMMAND = 34;
  
  /**
   * Constant denoting <code>EXEC_OS_COMMAND</code> command code - 35.
   * The update executable is executed at the device as a parameter to java,runs in separate process. Devide's VM waits to this process to finish.
   */
  public static final int EXEC_OS_COMMAND = 35;
  
  /**
   * Constant denoting <code>COPYFILE_COMMAND</code> command code - 36.
   */
  public static final int COPYFILE_COMMAND = 36;
  /**
   * Constant denoting <code>UNREGISTER_COMMAND</code> command code - 37.
   */
  public static final int UNREGISTER_COMMAND = 37;
  /**
   * Constant denoting <code>CALL_COMMAND</code> command code - 38.
   */
  public static final int CALL_COMMAND = 38;
  /**
   * Constant denoting <code>GETFILE_COMMAND</code> command code - 39.
   */
  public static final int GETFILE_COMMAND = 39;
  /**
   * Constant denoting <code>UPDATE_GROUP</code> command code - 40.
   */
  public static final int UPDATE_GROUP = 40;
  /**
   * Constant denoting <code>INSTALL_GROUP</code> command code - 41.
   */
  public static final int INSTALL_GROUP = 41;
  /**
   * Constant denoting <code>UNINSTALL_GROUP</code> command code - 42.
   */
  public static final int UNINSTALL_GROUP = 42;

  /**
   * Constant denoting <code>SET_START_LEVEL</code> command code - 43.
   */
  public static final int SET_START_LEVEL = 43;

  /**
   * Constant denoting <code>SET_INITIAL_START_LEVEL</code> command code - 44.
   */
  public static final int SET_INITIAL_START_LEVEL = 44;

  /**
   * Constant denoting <code>SET_BUNDLE_START_LEVEL</code> command code - 45.
   */
  public static final int SET_BUNDLE_START_LEVEL = 45;

  /**
   * Constant denoting <code>REPLACE_PERMISSION</code> command code - 50.
   */
  public static final int REPLACE_PERMISSION = 50;

  /**
   * Constant denoting <code>REFRESH_PACKAGES</code> command code - 55.
   */
  public static final int REFRESH_PACKAGES = 55;

  protected int type;	// the command code

  /**
   * Constant denoting default rannking of a command. Its value is 16.
   */
  public static final int DEFAULT_RANKING = 16;
  protected int ranking = DEFAULT_RANKING;
  
   /**
    * The unique identifier of the command.
    */
  protected String commandId;

  /* two commands(different classes) can not be in the same type,
     the object that described the command is inheiriting it
     so there has to be in the class members type. */


  /**
   * Sets the command ranking. A command with a higher ranking will overwrite a command with lower ranking.
   * Every command by default has ranking <code>DEFAULT_RANKING</code>.
   * Negative ranking can be used to undo a given command when a rollback is executed.
   *
   * @param ranking the specified ranking.
   */
  public void setRanking(int ranking){
    this.ranking = ranking;
  }

  /**
   * Set the default ranking vale to <code>DEFAULT_RANKING</code>.
   */
  public void setRanking(){
    ranking = DEFAULT_RANKING;
  }
  /**
   * Gets the command ranking.
   * @return the command ranking.
   */
  public int  getRanking(){
    return ranking;
  }

  /**
   * Returns the command code of the command.
   * @return the command code of the command.
   */
  public int getCommandCode(){
    return type;
  }

  /**
   * Get the command type.
   * Each command type is unique for all commands.
   *
   * @return a string representation of the command type
   */
  public String getType(){
    return BASIC_TYPE;
  }

  /**
   * Returns the string representation of the command.
   * @return the string representation of the command.
   */
  public String toString(){
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getName());
    buffer.append("{type=" + getType() + "}");
    return  new String(buffer);
  }

  /**
  * Appends the string representation of the command ranking, unless it is the default one.
  */
  protected void rankingToString(StringBuffer buff){
    if (ranking == DEFAULT_RANKING)
      return;
    buff.append(" #").append(ranking);
  }

  /**
   * Reads an instance of a  basic command from a standardized  input stream.
   * This method includes character stream that represents a command action
   *  and all parameters for a particular command action that must be
   * used in order to perform it correctly.
   * Uses InputStream to fill in all of the parameters, according to the Type.
   *
   * @param in the InputStream to read the object from.
   * @throws Exception if some of the specified exceptions has occurred.
   */
  abstract public void readObject(InputStream in) throws Exception;

  /**
   * Writes an instance of a  basic command to a standardized output stream.
   * This method includes character stream that represents a command action
   * and all parameters for a particular command action that must be
   * used in order to perform it correctly.
   * OutputStream fills out the correct parameters for this command action.
   *
   * @param out the OutputStream to which to write data
   * @throws Exception if some of the specified exceptions has occurred.
   */
  abstract public void writeObject(OutputStream out) throws Exception;

  /**
   * Reads the command type and ranking as two big-endian 4 byte integers.
   */
  protected void readType(InputStream in) throws Exception{
    this.type = ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) +
                ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 0);
    this.ranking = ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) +
                   ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 0);

  }

  /**
   * Writes the command type and ranking as two big-endian 4 byte integers.
   */
  protected void writeType(OutputStream out) throws Exception{
    out.write((type >>> 24) & 0xFF);
    out.write((type >>> 16) & 0xFF);
    out.write((type >>> 8) & 0xFF);
    out.write((type >>> 0) & 0xFF);
    out.write((ranking >>> 24) & 0xFF);
    out.write((ranking >>> 16) & 0xFF);
    out.write((ranking >>> 8) & 0xFF);
    out.write((ranking >>> 0) & 0xFF);
  }

  /**
   * Returns the command ID
   * 
   * @return the command ID.
   */
  public String getCommandId() {
    return commandId;
  }
  
  /**
   * Sets the command id
   * 
   * @param id the command id.
   */
  public void setCommandId(String id) {
        this.commandId = id;
  }
}

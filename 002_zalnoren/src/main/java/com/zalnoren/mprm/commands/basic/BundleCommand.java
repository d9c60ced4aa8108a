package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The <code>BundleCommand</code> class represent a bundle command - {@link BasicCommand#BUNDLE_COMMAND}.
 * The <code>BundleCommand</code> is a unit command that affect a bundles. <code>BundleCommand</code> command contains one or more
 * instances of {@link BundleCommandAction} class.
 * The {@link BundleCommandAction} represent a command action - install, start, update and etc. Every bundle command contains at least one command action.
 * The {@link BundleCommand} extends {@link BasicCommand} and inherits all of its methods. The <code>BundleCommand</code> class override
 * the {@link BasicCommand#setRanking(int )} method in order to be able to override ranks, of the given bundle command.
 * Apart from this the <code>BundleCommand</code> class adds methods for adding, removing and obtain specific member - {@link BundleCommandAction}
 *
 * @see BundleCommandAction#BundleCommandAction() for possible action and their effects
 *
 */
public class BundleCommand extends BasicCommand {
  protected String[] locations;
  protected BundleSpecifier bundleSpecifier;
  protected String bundleFilter;
  protected Vector commandActions = new Vector();

  /**
	 * Construct <code>BundleCommand</code> object from a given location strings.
	 * The command can be global(<code>locations == null</code>) or affect the bundles.
   *
	 * @param locations represents a bundles' location strings.
	 *
	 * @see #setLocations(String [] )
	 */
  public BundleCommand(String[] locations) {
    this.type = BUNDLE_COMMAND;
    this.locations = locations;
  }

  /**
   * Construct <code>BundleCommand</code> with target the bundle_filter
   *
   * @param bundleFilter the bundle filter.
   *
   * @see #setBundleFilter(String)
   */
  public BundleCommand(String bundleFilter) {
    type = BUNDLE_COMMAND;
    this.bundleFilter = bundleFilter;
  }

  /**
   * Construct a new <code>BundleCommand</code> object.
   *
   * @param bundleSpecifier the bundle specifier.
	 *
   * @see #setBundleSpecifier(BundleSpecifier )
   */
  public BundleCommand(BundleSpecifier bundleSpecifier){
    type = BUNDLE_COMMAND;
  	this.bundleSpecifier = bundleSpecifier;
  }

  /**
   * Construct an empty <code>BundleCommand</code> object.
   */
  public BundleCommand(){
	  type = BUNDLE_COMMAND;
  }

  /**
   * Construct a new <code>BundleCommand</code> object for the given command action of the command and bundle location strings.
   * The command can be global(<code>locations == null</code>) or procces specific bundles.
   *
   * @param type command action of the command.
   * @param locations bundle location strings.
   *
   * @see #setLocations(String[])
   * @see BundleCommandAction#BundleCommandAction(int) for all possible command actions and their effects
   */
  public BundleCommand(int type, String[] locations) {
    this.type = BUNDLE_COMMAND;
    this.locations = locations;
    addBundleCommandAction(new BundleCommandAction(type));
  }

  /**
   * Construct a new <code>BundleCommand</code> object for the given command action of the command and bundles filter.
   * The command can have only global effects.
   *
   * @param type command action of the command.
   * @param bundleFilter bundle filter.
   *
   * @see #setBundleFilter(String)
   * @see BundleCommandAction#BundleCommandAction(int) for all possible command actions and their effects
   */
  public BundleCommand(int type, String bundleFilter) {
    this.type = BUNDLE_COMMAND;
    this.bundleFilter = bundleFilter;
    addBundleCommandAction(new BundleCommandAction(type));
  }

  /**
   * Construct a new <code>BundleCommand</code> object for the given command action.
   * The command can have only global effects.
   *
   * @param type command action of the command.
   *
   * @see BundleCommandAction#BundleCommandAction(int) for all possible command actions and their effects
   */
  public BundleCommand(int type) {
    this.type = BUNDLE_COMMAND;
    addBundleCommandAction(new BundleCommandAction(type));
  }

  /**
   * Gets the bundles' location strings.
   */
  public String[] getLocations() {
    return locations;
  }

  /**
   * Gets a {@link BundleSpecifier} which identifies the managed bundles.
   *
   * @see #setBundleSpecifier(BundleSpecifier)
   */
  public BundleSpecifier getBundleSpecifier() {
    return bundleSpecifier;
  }

  /**
   * Gets the filter string which identifies the managed bundles.
   *
   * @see #setBundleFilter(String)
   */
  public String getBundleFilter(){
    if (bundleFilter != null)
      return bundleFilter;
    if (bundleSpecifier != null)
      return bundleSpecifier.toString();
    if (locations != null)
      return locationsToString();
    return "";
  }


  /**
   * Sets a {@link BundleSpecifier} which identifies automatically the managed bundles.
   * @param specifier the bundle specifier.
   *
   * @see #getBundleSpecifier()
   */
  public void setBundleSpecifier(BundleSpecifier specifier){
	this.bundleSpecifier = specifier;
    locations = null;// can't have both - reset other way  to identify the contol unit
    bundleFilter = null;
  }
/**
   * Sets the bundles' location strings.
	 *
   * @param locations the locations array.
   */
  public void setLocations(String[] locations) {
	this.locations = locations;
    bundleFilter = null;// can't have both - reset the other way to identify the control unit
    bundleSpecifier = null;
  }

  /**
   * Sets the bundles' filter.
   *
   * @param bundleFilter the bundle filter.
   */
  public void setBundleFilter(String bundleFilter){
    this.bundleFilter = bundleFilter;
    locations = null;// can't have both - reset the other way to identify the control unit
    bundleSpecifier = null;
  }
  /**
   * Sets the bundles' filter to match the given bundle name, vendor and version.
   *
   * @param name the bundle name.
   * @param vendor the bundle vendor.
   * @param version the bundle version.
   */
  public void setBundleFilter(String name, String vendor, String version){
    StringBuffer buf =  new StringBuffer();
    buf.append("(");
    buf.append("Bundle-Name");
    buf.append(" == ");
    buf.append(CommandUtils.makeScriptString(name));
    buf.append(" & ");
    buf.append("Bundle-Vendor");
    buf.append(" == ");
    buf.append(CommandUtils.makeScriptString(vendor));
    buf.append(" & ");
    buf.append("Bundle-Version");
    buf.append(" == ");
    buf.append(CommandUtils.makeScriptString(version));
    buf.append(")");
    setBundleFilter(buf.toString());
  }

  /**
   * Sets the command ranking and all command actions with default.
   * @param ranking - the command ranking.
   */
  public synchronized void setRanking(int ranking){
    super.setRanking(ranking);
    if (this.ranking == DEFAULT_RANKING)
      return;
    for(int i=0; i<commandActions.size();i++){
      BundleCommandAction bca = (BundleCommandAction)commandActions.elementAt(i);
      if (bca.ranking == DEFAULT_RANKING)
        bca.ranking = this.ranking;
    }
  }

  /**
   * Adds a command action to a given bundle command.
   * Every bundle command has at least one command action that represents the task to be performed.
   * Two actions of the <code>BundleCommand</code> class have the same command code if their corresponding command actions have the same command code.
	 *
   * @param commandAction a command action to be added.
   * @see BundleCommandAction
   */
  public synchronized void addBundleCommandAction(BundleCommandAction commandAction) {
    if (commandAction.ranking == DEFAULT_RANKING && ranking != DEFAULT_RANKING)
      commandAction.ranking = ranking;
    this.commandActions.addElement(commandAction);
  }

    /**
   * Removes a command action to a given bundle command.
   * Every bundle command has at least one command action that represents the task to be performed.
   * Two actions of the <code>BundleCommand</code> class have the same command code if their corresponding command actions have the same command code.
   *
   * @param commandAction a command action to be removed.
   * @see BundleCommandAction
   */
  public synchronized void removeBundleCommandAction(BundleCommandAction commandAction) {
    this.commandActions.remove(commandAction);
  }

  /**
   * Gets an array containing all the bundle command actions for a given bundle command.
   *
   * @return an array containing the bundle command actions, empty if no {@link BundleCommandAction} objects are contained
   */
  public BundleCommandAction[] getBundleCommandActions(){
    BundleCommandAction[] result = new BundleCommandAction[commandActions.size()];
    this.commandActions.copyInto(result);
    return result;
  }

  /**
   * Reads a bundle command from a standardized input stream.
   * This method includes character stream that represents all command actions
   * and all parameters for a particular command action that must be
   * used in order to perform the bundle command correctly.
   *
   * @param is the InputStream to read the object from.
   * @throws Exception.
   */
  public void readObject(InputStream is) throws Exception{
    DataInputStream in = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
    this.type = in.readInt();
    // the actions
    int actLen = in.readInt();
    for (int i=0;i<actLen;i++){
      String className = StringStreamer.readString(in);
      Class bcaClass = Class.forName(className);
      BundleCommandAction bca = (BundleCommandAction)bcaClass.newInstance();
      bca.readObject(in);
      commandActions.addElement(bca);
    }

    this.locations = StringStreamer.readStringArray(in);
    this.bundleFilter = StringStreamer.readString(in);
    readBundleSpecifier(in);
  }
  /**
   * Writes a bundle command to a standardized output stream.
   * This method includes character stream that represents all command actions
   * and all parameters for a particular command action that must be
   * used in order to perform the bundle command correctly.
   *
   * @param os the OutputStream where to write the object to.
   * @throws Exception.
   */
  public void writeObject(OutputStream os) throws Exception{
    DataOutputStream out = os instanceof DataOutputStream ? (DataOutputStream) os : new DataOutputStream(os);
    out.writeInt(this.type);
    BundleCommandAction[] actions = getBundleCommandActions();
    out.writeInt(actions.length);//actLen
    for (int i=0;i<actions.length;i++){
      StringStreamer.writeString(out, actions[i].getClass().getName());
      actions[i].writeObject(out);
    }
    StringStreamer.writeStringArray(out, this.locations);
    StringStreamer.writeString(out, this.bundleFilter);
    writeBundleSpecifier(out);
  }

  private void writeBundleSpecifier(OutputStream out) throws Exception{
	  if (this.bundleSpecifier == null){
		  out.write(0);
		  return;
	  }
	  out.write(1);
	  bundleSpecifier.writeObject(out);
  }

  private void readBundleSpecifier(InputStream in) throws Exception{
    if(in.read() == 0)
  	  return;
    bundleSpecifier = new BundleSpecifier();
    bundleSpecifier.readObject(in);
  }

  /**
   * Returns the string representation of the bundle command.
   * @return the string representation of the bundle command.
   */
  public String toString(){
    StringBuffer sb  = new StringBuffer();
    sb.append("{\r\n");
    BundleCommandAction[] actions = getBundleCommandActions();
    for (int i=0; i<actions.length; i++){
      sb.append(actions[i].toString());
      sb.append(";\r\n");
    }
    sb.append("} ");
    sb.append(getBundleFilter());
    rankingToString(sb);
    return sb.toString();
  }

  /**
  * Constructs bundle identification filter from command's locations property
  */
  protected String locationsToString(){
    if(locations.length == 0){
      return "";
    }
    else{
      StringBuffer buff = new StringBuffer("(location == ");
      buff.append(CommandUtils.makeScriptString(locations[0]));
      for(int i=1; i<locations.length; i++){
        buff
         .append(" | location == ")
         .append(CommandUtils.makeScriptString(locations[i]));
      }
      buff.append(")");
      return buff.toString();
    }
  }

}

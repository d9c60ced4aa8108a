package com.zalnoren.mprm.admin.softrepository;

/**
 * Represents a client bundle requirement. A requirement has a name and some 
 * values for it.
 * @see javax.provisioning.Capabilities
 */
public class ClientBundleRequirement {

  /**
   * Requirement name.
   */
  private final String name;
  
  /**
   * Requirement values.
   */
  private final RequirementValue[] values;
  
  /**
   * Creates a new instance of this class.
   * @param name the requirement name.
   * @param values the requirement values.
   */
  public ClientBundleRequirement(String name, RequirementValue[] values) {
    this.name = name;
    // The array is stored as given and not copied, so later changes by the caller show through
    // getValues().
    this.values = values;
  }
  
  /**
   * Returns the requiremnt name.
   * @return the requirement name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Returns the requiremnt values.
   * @return the requirement values.
   */
  public RequirementValue[] getValues() {
    // Returns the same array instance, which may be null.
    return values;
  }
  
  /**
   * Returns the string representation of this object.
   * @return the string representation of this object.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(32);
    
    // A null name prints as "null".
    sb.append("ClientBundleRequirement:" + getName() + " : ");
    // A null values array leaves only the prefix and name. Values are appended with no separator
    // between them.
    for (int k = 0; values != null && k < values.length; k++) {
      sb.append(values[k].toString());
    }
    
    return sb.toString();
  }
}

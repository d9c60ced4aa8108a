package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.backend.script.Node;
import com.zalnoren.mprm.commands.composite.ControlUnitFilter;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * The class <code>BundleSpecifier</code> specifies a set of devices based on their expected bundles.
 * Its use is interpreted as in an update script.
 * A <code>BundleSpecifier</code> is formed by a boolean expression in postfix order.
 * Operands can be strings or boolean values.
 * The class contains fileds that represent each field of the <code>BundleSpecifier</code> and hide its implementation.
*/
public class BundleSpecifier extends ControlUnitFilter {
  private boolean prepared = false;
  private Hashtable fields = new Hashtable();

  /**
   * Construct a new <code>BundleSpecifier</code>.
   */
  public BundleSpecifier(){
    super();
  }

  /**
   *
   * @param root  the root parse node.
   */
  public BundleSpecifier(Node root){
    super(root);
  }

  public Node getParseNode(){
    return super.getParseNode();
  }

  /**
   * Tells whether the <code>BundleSpecifier</code> is prepared or not.
   * @return true if prepared otherwise - false.
   */
  public boolean isPrepared(){
    return prepared;
  }

  /**
   *  Sets the <code>BundleSpecifier</code> as prepared.
   *
   * @param prepared a boolean flag.
   */
  public void setPrepared(boolean prepared){
    this. prepared = prepared;
  }

  /**
   * Returns the field mapped to its <code>BundleSpecifier</code> representation.
   * If there is no mapping between the field and its representation the method returns null.
   * @param fieldName the field to query.
   * @return represents the field reflection.
   *
   * @see #setField(String , Field )
   * @see Field#get(Object )
   * @see java.lang.reflect.AccessibleObject#isAccessible()
   * @see java.lang.reflect.AccessibleObject#setAccessible(boolean )
   */
  public Field getField(String fieldName){
    return (Field)fields.get(fieldName);
  }
  /**
   * Creates a mapping between a specific field and representation which provides access to that field.
   * If mapping already exists returns  otherwise - creates it.
   *
   * @param fieldName the field name
   * @param field the field reflection to be mapped.
   *
   *@see #getField(String )
   */
  public void setField(String fieldName, Field field ){
    if (!fields.containsKey(fieldName)){
      fields.put(fieldName, field);
    }
  }

}

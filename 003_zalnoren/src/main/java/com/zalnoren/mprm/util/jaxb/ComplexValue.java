/*
 * Wraps any value for JAXB in one of four public slots, chosen by the value's runtime type. An
 * Object array goes into array, a Dictionary into map (written through DictionaryAdapter), a
 * Vector is copied into list, and anything else goes into primitive. getValue reads the slots back
 * in the fixed order array, map, list, primitive, so at most one slot is expected to be non-null.
 */
package com.zalnoren.mprm.util.jaxb;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Vector;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(namespace="jaxb.util.mprm.zalnoren.com")
@XmlRootElement(namespace="jaxb.util.mprm.zalnoren.com")
public class ComplexValue
{
  public Object primitive;
  public Object [] array;
  public ArrayList<Object> list;
  @XmlJavaTypeAdapter(DictionaryAdapter.class)
  public Dictionary<?, ?> map;


  public ComplexValue()
  {
  }


  public ComplexValue(Object value)
  {
    // A null value leaves every slot null, so getValue later returns null.
    if(value == null)
    {
      return;
    }
    if(value.getClass().isArray())
    {
      // arrays of primitives are kept as a single primitive value
      if(value instanceof Object[])
      {
        array = (Object[])value;
      }
      else
      {
        primitive = value;
      }
    }
    else if(value instanceof Dictionary<?, ?>)
    {
      map = (Dictionary<?, ?>)value;
    }
    else if(value instanceof Vector<?>)
    {
      // The Vector is copied in index order into an ArrayList, so getValue returns that list
      // rather than the original Vector.
      list = vectorToList((Vector<?>)value);
    }
    else
    {
      primitive = value;
    }
  }


  public Object getValue()
  {
    if(array != null)
    {
      return array;
    }
    if(map != null)
    {
      return map;
    }
    if(list != null)
    {
      return list;
    }
    return primitive;
  }


  @Override
  public String toString()
  {
    return primitive + ":" + list + ":" + map;
  }


  private ArrayList<Object> vectorToList(Vector<?> value)
  {
    ArrayList<Object> result = new ArrayList<Object>();
    for(int i = 0; i < value.size(); i++)
    {
      result.add(value.get(i));
    }
    return result;
  }
}

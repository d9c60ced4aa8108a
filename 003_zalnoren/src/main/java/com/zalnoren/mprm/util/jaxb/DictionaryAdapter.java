/*
 * Converts a Dictionary to and from an array of name/value entries that JAXB can write, with each
 * value wrapped in ComplexValue. Unmarshalling always builds a Hashtable.
 */
package com.zalnoren.mprm.util.jaxb;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DictionaryAdapter extends XmlAdapter<DictionaryInfo, Dictionary<?, ?>>
{
  @Override
  @SuppressWarnings("unchecked")
  public DictionaryInfo marshal(Dictionary<?, ?> map) throws Exception
  {
    if(map == null)
    {
      return null;
    }
    // The array is sized from map.size() and filled in whatever order the dictionary's key
    // enumeration yields.
    DictionaryEntry[] entries = new DictionaryEntry[map.size()];
    Enumeration<String> keys = (Enumeration<String>)map.keys();
    int counter = 0;
    while(keys.hasMoreElements())
    {
      // Keys are treated as Strings, so a key of another type fails here with a
      // ClassCastException.
      String name = keys.nextElement();
      entries[counter++] = new DictionaryEntry(name, (Object)map.get(name));
    }
    return new DictionaryInfo(entries);
  }


  @Override
  public Dictionary<?, ?> unmarshal(DictionaryInfo info) throws Exception
  {
    if(info == null || info.entries == null)
    {
      return null;
    }
    Hashtable<String, Object> map = new Hashtable<String, Object>();
    for(DictionaryEntry entry : info.entries)
    {
      Object value = entry.getSimpleValue();
      // Entries with a null name or null value are skipped, because a Hashtable rejects both. An
      // entry that was marshalled with a null value therefore vanishes on the way back.
      if(entry.name != null && value != null)
      {
        map.put(entry.name, value);
      }
    }
    return map;
  }
}

/*
 * Performs the same entry conversion as DictionaryAdapter, but for the data package's
 * DictionaryInfo type, and uses DictionaryEntrys as the XML form.
 */
package com.zalnoren.mprm.util.jaxb;

import java.util.Enumeration;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DictionaryInfoAdapter extends XmlAdapter<DictionaryEntrys, com.zalnoren.mprm.data.DictionaryInfo>
{

  @Override
  public com.zalnoren.mprm.data.DictionaryInfo unmarshal(DictionaryEntrys dEntrys) throws Exception
  {
    if(dEntrys == null || dEntrys.entries == null)
    {
      return null;
    }
    com.zalnoren.mprm.data.DictionaryInfo map = new com.zalnoren.mprm.data.DictionaryInfo();
    for(DictionaryEntry entry : dEntrys.entries)
    {
      Object value = entry.getSimpleValue();
      // Entries with a null name or null value are skipped. An entry marshalled with a null value
      // wraps to an empty ComplexValue, so it does not come back.
      if(entry.name != null && value != null)
      {
        map.put(entry.name, value);
      }
    }
    return map;
  }

  @Override
  public DictionaryEntrys marshal(com.zalnoren.mprm.data.DictionaryInfo dInfo) throws Exception
  {
    if(dInfo == null)
    {
      return null;
    }
    // The array is sized from dInfo.size() and filled in the order keys() yields names.
    DictionaryEntry[] entries = new DictionaryEntry[dInfo.size()];
    Enumeration<String> keys = dInfo.keys();
    int counter = 0;
    while(keys.hasMoreElements())
    {
      String name = keys.nextElement();
      entries[counter++] = new DictionaryEntry(name, dInfo.get(name));
    }
    return new DictionaryEntrys(entries);
  }

}

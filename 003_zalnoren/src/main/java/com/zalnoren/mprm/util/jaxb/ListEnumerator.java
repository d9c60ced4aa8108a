/*
 * Adapts a List to the data package's Enumerator by walking it with an index that starts at zero
 * and only moves forward.
 */
package com.zalnoren.mprm.util.jaxb;

import com.zalnoren.mprm.data.Enumerator;

import java.util.List;

public class ListEnumerator<E> implements Enumerator
{

  private List<E> list;
  private int index;


  public ListEnumerator(List<E> list)
  {
    this.list = list;
  }


  @Override
  public void close()
  {
    // After close the list reference is gone, so any later hasMoreElements or nextElement call
    // throws NullPointerException.
    list = null;
  }


  @Override
  public boolean hasMoreElements() throws Exception
  {
    return index < list.size();
  }


  @Override
  public Object nextElement() throws Exception
  {
    // This does not check hasMoreElements first; past the end, list.get throws
    // IndexOutOfBoundsException.
    return list.get(index++);
  }

}

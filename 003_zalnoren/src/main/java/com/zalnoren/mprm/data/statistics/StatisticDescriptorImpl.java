/*
 * Pairs a statistic name with a type as a value object with equality, hashing and a two-string
 * stream form. The two-argument constructor requires both to be non-null; the no-arg one lets
 * readObject populate a fresh instance.
 */
package com.zalnoren.mprm.data.statistics;

import com.zalnoren.mprm.admin.statistics.StatisticDescriptor;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticDescriptorImpl
    implements StatisticDescriptor, Externalizable
{

    private String _name;

    private String _type;

    public StatisticDescriptorImpl()
    {
    }

    public StatisticDescriptorImpl(String name,
                                   String type)
    {
        if ((name == null) || (type == null))
        {
            throw new NullPointerException();
        }
        _name = name;
        _type = type;
    }

    /**
     * Requires an exact class match, so a subclass instance is never equal to this one.
     */
    public boolean equals(Object object)
    {
        if ((object == null) || (object.getClass() != StatisticDescriptorImpl.class))
        {
            return false;
        }
        StatisticDescriptorImpl target = (StatisticDescriptorImpl) object;
        return (_name.equals(target._name)) && (_type.equals(target._type));
    }

    public int hashCode()
    {
        // Concatenates before hashing, so equal pairs hash alike; ("ab", "c") and ("a", "bc") also
        // share a hash, which equals still tells apart.
        return (_name + _type).hashCode();
    }

    public String getStatisticName()
    {
        return _name;
    }

    public String getStatisticType()
    {
        return _type;
    }

    /**
     * Writes the name and then the type; readObject reads them back in that order.
     */
    public void writeObject(OutputStream oStream) throws Exception
    {
        DataOutputStream out = (oStream instanceof DataOutputStream ? (DataOutputStream) oStream
            : new DataOutputStream(oStream));

        StringStreamer.writeString(out, _name);
        StringStreamer.writeString(out, _type);
    }

    public void readObject(InputStream iStream) throws Exception
    {
        DataInputStream in = (iStream instanceof DataInputStream ? (DataInputStream) iStream
            : new DataInputStream(iStream));

        _name = StringStreamer.readString(in);
        _type = StringStreamer.readString(in);
    }
}

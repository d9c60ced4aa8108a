/*
 * Identifies a statistic by name, type, period length and the id of its home host, taken from a
 * Statistic at construction. Equality uses all four fields. The stream form writes them in its own
 * order, which readObject mirrors.
 */
package com.zalnoren.mprm.data.statistics;

import com.zalnoren.mprm.backend.statistics.Statistic;
import com.zalnoren.mprm.backend.statistics.remote.StatisticIdentity;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticIdentityImpl
    implements StatisticIdentity
{

    private String _name;

    private String _type;

    private long _periodLength;

    private String _homeHostId;

    public StatisticIdentityImpl()
    {
    }

    public StatisticIdentityImpl(Statistic statistic,
                                 String homeHostId)
    {
        _name = statistic.getName();
        _type = statistic.getType();
        // The period length is taken from the statistic's chunk length.
        _periodLength = statistic.getChunksLength();
        _homeHostId = homeHostId;
    }

    public boolean equals(Object object)
    {
        if (object == null || object.getClass() != StatisticIdentityImpl.class)
        {
            return false;
        }
        StatisticIdentityImpl target = (StatisticIdentityImpl) object;
        return (_name.equals(target._name)) && (_type.equals(target._type))
            && (_periodLength == target._periodLength && (_homeHostId.equals(target._homeHostId)));
    }

    /**
     * Leaves out the period length, so identities that differ only in that value share a hash but
     * stay unequal.
     */
    public int hashCode()
    {
        return (_name + _type + _homeHostId).hashCode();
    }

    public String getStatisticName()
    {
        return _name;
    }

    public String getStatisticType()
    {
        return _type;
    }

    public long getPeriodLength()
    {
        return _periodLength;
    }

    public String getHomeHostId()
    {
        return _homeHostId;
    }

    /**
     * The order is name, type, home host id, then the period length as a long, which differs from
     * the field order. readObject must read in exactly this sequence.
     */
    public void writeObject(OutputStream oStream) throws Exception
    {
        DataOutputStream out = (oStream instanceof DataOutputStream ? (DataOutputStream) oStream
            : new DataOutputStream(oStream));

        StringStreamer.writeString(out, _name);
        StringStreamer.writeString(out, _type);
        StringStreamer.writeString(out, _homeHostId);
        out.writeLong(_periodLength);
    }

    public void readObject(InputStream iStream) throws Exception
    {
        DataInputStream in = (iStream instanceof DataInputStream ? (DataInputStream) iStream
            : new DataInputStream(iStream));

        _name = StringStreamer.readString(in);
        _type = StringStreamer.readString(in);
        _homeHostId = StringStreamer.readString(in);
        _periodLength = in.readLong();
    }
}

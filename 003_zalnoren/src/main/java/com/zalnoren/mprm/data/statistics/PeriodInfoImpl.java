/*
 * Holds one statistics period (its start, end, the time its value was recorded, and the value) and
 * streams it in a fixed binary layout. The Chunk constructor fills every field and derives the end
 * from the start. The no-arg constructor leaves all fields null for readObject to fill.
 * writeObject emits a type-coded value and then the three dates as millisecond longs, and
 * readObject consumes the same sequence in the same order.
 */
package com.zalnoren.mprm.data.statistics;

import com.zalnoren.mprm.admin.statistics.PeriodInfo;
import com.zalnoren.mprm.backend.statistics.Chunk;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class PeriodInfoImpl
    implements PeriodInfo, Externalizable
{

    /**
     * Type codes are written as an int ahead of the value; NULL_VALUE marks an absent value and is
     * followed by no payload.
     */
    private final static int NULL_VALUE      = -1;

    private final static int NUMBER_CODE_BYTE   = 1;

    private final static int NUMBER_CODE_FLOAT  = 2;

    private final static int NUMBER_CODE_INT    = 3;

    private final static int NUMBER_CODE_LONG   = 4;

    private final static int NUMBER_CODE_SHORT  = 5;

    private final static int NUMBER_CODE_DOUBLE = 6;

    private Date _periodStart;

    private Date _periodEnd;

    private Date _recordTime;

    private Number _value;

    public PeriodInfoImpl()
    {
    }

    /**
     * The period end is the start plus periodLength in milliseconds: a start of 60000 with a
     * length of 60000 gives an end of 120000. The chunk must return a non-null start time.
     */
    public PeriodInfoImpl(Chunk chunk,
                          long periodLength)
    {
        _periodStart = chunk.getStartTime();
        _recordTime = chunk.getRecordTime();
        _value = chunk.getValue();
        _periodEnd = new Date(_periodStart.getTime() + periodLength);
    }

    public Date getPeriodStart()
    {
        return _periodStart;
    }

    public Date getPeriodEnd()
    {
        return _periodEnd;
    }

    public Number getPeriodValue()
    {
        return _value;
    }

    public Date getValueRecordTime()
    {
        return _recordTime;
    }

    /**
     * All three dates must be non-null here. An Integer value of 7 takes 4 bytes of code plus 4 of
     * payload, followed by 24 bytes for the dates.
     */
    public void writeObject(OutputStream oStream) throws Exception
    {
        DataOutputStream out = (oStream instanceof DataOutputStream ? (DataOutputStream) oStream
            : new DataOutputStream(oStream));

        writeValue(out);
        out.writeLong(_periodStart.getTime());
        out.writeLong(_periodEnd.getTime());
        out.writeLong(_recordTime.getTime());
    }

    public void readObject(InputStream iStream) throws Exception
    {
        DataInputStream in = (iStream instanceof DataInputStream ? (DataInputStream) iStream
            : new DataInputStream(iStream));

        _value = readValue(in);
        _periodStart = new Date(in.readLong());
        _periodEnd = new Date(in.readLong());
        _recordTime = new Date(in.readLong());
    }

    /**
     * Matches on the exact runtime class, so only the five listed boxed types keep their type. Any
     * other Number, including Double and BigDecimal, is written as a double and comes back as a
     * Double.
     */
    private void writeValue(DataOutputStream out) throws Exception
    {
        if (_value == null)
        {
            out.writeInt(NULL_VALUE);
        }
        else if (_value.getClass() == Byte.class)
        {
            out.writeInt(NUMBER_CODE_BYTE);
            out.writeByte(_value.byteValue());
        }
        else if (_value.getClass() == Float.class)
        {
            out.writeInt(NUMBER_CODE_FLOAT);
            out.writeFloat(_value.floatValue());
        }
        else if (_value.getClass() == Integer.class)
        {
            out.writeInt(NUMBER_CODE_INT);
            out.writeInt(_value.intValue());
        }
        else if (_value.getClass() == Long.class)
        {
            out.writeInt(NUMBER_CODE_LONG);
            out.writeLong(_value.longValue());
        }
        else if (_value.getClass() == Short.class)
        {
            out.writeInt(NUMBER_CODE_SHORT);
            out.writeShort(_value.shortValue());
        }
        else
        {
            out.writeInt(NUMBER_CODE_DOUBLE);
            out.writeDouble(_value.doubleValue());
        }

    }

    /**
     * Any code not listed, not just 6, is read as a double, so these codes must stay in step with
     * writeValue.
     */
    private Number readValue(DataInputStream in) throws Exception
    {
        switch (in.readInt())
        {
        case NULL_VALUE:
            return null;
        case NUMBER_CODE_BYTE:
            return new Byte(in.readByte());
        case NUMBER_CODE_FLOAT:
            return new Float(in.readFloat());
        case NUMBER_CODE_INT:
            return new Integer(in.readInt());
        case NUMBER_CODE_LONG:
            return new Long(in.readLong());
        case NUMBER_CODE_SHORT:
            return new Short(in.readShort());
        default:
            return new Double(in.readDouble());
        }
    }
}

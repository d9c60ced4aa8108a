/*
 * Represents one statistic on the client side. Name, type and minimal period length come straight
 * from the locally held identity. Summary names, summary values and period data are fetched by
 * invoking mediator methods by name, with the host roles and the identity as the leading
 * arguments. Only the identity and the host roles are written and read by the stream methods, so a
 * rebuilt instance has a null mediator reference until setStatisticMediatorReference is called;
 * until then each remote query logs a debug line and returns null. RPC failures are also logged
 * and turned into null results rather than thrown.
 */
package com.zalnoren.mprm.admin.impl.statistics;

import com.zalnoren.mprm.admin.statistics.PeriodInfo;
import com.zalnoren.mprm.admin.statistics.StatisticReport;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.backend.statistics.remote.StatisticIdentity;
import com.zalnoren.mprm.data.statistics.StatisticIdentityImpl;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * The proxy implementation of the StatisticReport interface, which forwards queries to the remote statistics mediator.
 */

public class StatisticReportProxy implements StatisticReport, Externalizable {
    
    /**
     * Tag passed to Log.debug for every message logged by this class.
     */
    private static final String DEBUG_HEADER = "SYSTEM.STAT.StatisticReportProxy";
    
    /**
     * Null after the no-argument constructor until readObject fills it; getName, getType,
     * getMinimalPeriodLength and toString dereference it, and it is the second argument of every
     * mediator call.
     */
    private StatisticIdentity _identity;
    /**
     * Not written by writeObject, so it must be supplied again through the setter after the object
     * is read from a stream.
     */
    private RemoteReference _statisticMediatorReference;
    /**
     * Sent as the first argument of every mediator call and written to the stream after the
     * identity.
     */
    private String[] _hostRoles;

    /**
     * Leaves all fields null; readObject must run before the accessors that use the identity, and
     * the mediator reference must be set before the remote queries can return data.
     */
    public StatisticReportProxy() {
    }

    public StatisticReportProxy(StatisticIdentity identity, RemoteReference statisticMediatorReference, String[] hostRoles) {
        _identity = identity;
        setStatisticMediatorReference(statisticMediatorReference);
        setHostRoles(hostRoles);
    }
    
    public void setStatisticMediatorReference(RemoteReference statisticMediatorReference) {
        _statisticMediatorReference = statisticMediatorReference;
    }

    public void setHostRoles(String[] hostRoles) {
        _hostRoles = hostRoles;
    }

    @Override
    public String getName() {
        return _identity.getStatisticName();
    }

    @Override
    public String getType() {
        return _identity.getStatisticType();
    }

    @Override
    public String[] getSummariesNames() {
        // Checked before building arguments, so a proxy without a mediator answers null instead of
        // throwing.
        if (_statisticMediatorReference == null) {
            Log.debug(DEBUG_HEADER, "Mediator reference not initialized!");
            return null;
        }

        try {
            // new String[0].getClass() yields the String[] class, which is the declared type of
            // the first remote parameter; argTypes and argValues must list the same parameters in
            // the same order.
            final Class[] argTypes = new Class[] {new String[0].getClass(),
                                                  StatisticIdentity.class};
            final Object[] argValues = new Object[] {_hostRoles,
                                                     _identity};

            // Only RPCException is caught here, so a result that is not a String[] surfaces as a
            // ClassCastException to the caller.
            return (String[]) _statisticMediatorReference.invoke("getStatisticSummaryNames",
                                                                 argTypes, argValues);
        }
        catch (RPCException ex) {
            // The exception is logged twice, once on its own and once with a fixed message.
            Log.debug(DEBUG_HEADER, ex);
            Log.debug(DEBUG_HEADER, "Basic Exception ", ex);
            return null;
        }
    }

    @Override
    public PeriodInfo getSummaryValue(String summaryName) {
        // The summary name is forwarded unchecked, so a null name reaches the mediator as null.
        if (_statisticMediatorReference == null) {
            Log.debug(DEBUG_HEADER, "Mediator reference not initialized!");
            return null;
        }

        try {
            final Class[] argTypes = new Class[] {new String[0].getClass(),
                                                  StatisticIdentity.class,
                                                  String.class};
            final Object[] argValues = new Object[] {_hostRoles,
                                                     _identity,
                                                     summaryName};

            return (PeriodInfo) _statisticMediatorReference.invoke("getStatisticSummaryValue",
                                                                   argTypes, argValues);
        }
        catch (RPCException ex) {
            Log.debug(DEBUG_HEADER, ex);
            Log.debug(DEBUG_HEADER, "Basic Exception ", ex);
            return null;
        }
    }

    @Override
    public PeriodInfo[] getAllInfo(int numPeriodsInGroup) {
        // Passing null for both bounds sends the mediator a request with no date range, with the
        // same grouping count.
        return getInfoForPeriod(null, null, numPeriodsInGroup);
    }

    public PeriodInfo[] getInfoForPeriod(Date periodStart, Date periodEnd, int numPeriodsInGroup) {
        if (_statisticMediatorReference == null) {
            Log.debug(DEBUG_HEADER, "Mediator reference not initialized!");
            return null;
        }

        try {
            final Class[] argTypes = new Class[] {new String[0].getClass(),
                                                  StatisticIdentity.class,
                                                  Date.class,
                                                  Date.class,
                                                  Integer.class};
            // The int is boxed so that it matches the Integer.class entry in argTypes rather than
            // int.class.
            final Object[] argValues = new Object[] {_hostRoles,
                                                     _identity,
                                                     periodStart,
                                                     periodEnd,
                                                     new Integer(numPeriodsInGroup)};

            return (PeriodInfo[]) _statisticMediatorReference.invoke("getStatisticInfoForPeriod",
                                                                     argTypes, argValues);
        }
        catch (RPCException ex) {
            Log.debug(DEBUG_HEADER, ex);
            Log.debug(DEBUG_HEADER, "Basic Exception ", ex);
            return null;
        }
    }

    @Override
    public long getMinimalPeriodLength() {
        // Answered locally from the identity; no mediator call is made.
        return _identity.getPeriodLength();
    }


    // Externalizable
    @Override
    public void writeObject(OutputStream oStream) throws Exception {
        // StatisticIdentity _identity
        _identity.writeObject(oStream);

        // String[] _hostRoles
        ObjectStreamer.writeValue(new DataOutputStream(oStream), _hostRoles);
    }

    /**
     * Reads in the same order writeObject writes, identity first and then host roles. Each call
     * replaces the identity with a new StatisticIdentityImpl and leaves the mediator reference
     * untouched.
     */
    @Override
    public void readObject(InputStream iStream) throws Exception {
        // StatisticIdentity _identity
        _identity = new StatisticIdentityImpl();
        _identity.readObject(iStream);

        // String[] _hostRoles
        _hostRoles = (String[])ObjectStreamer.readValue(new DataInputStream(iStream));
    }


    // Object
    @Override
    public String toString() {
        // Name and type joined by a single space; it goes through getName, so it needs a non-null
        // identity.
        return getName() + " " + getType();
    }

}

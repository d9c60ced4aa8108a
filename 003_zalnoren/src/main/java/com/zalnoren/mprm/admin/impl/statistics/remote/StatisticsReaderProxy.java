/*
 * Client-side StatisticsReader that forwards each query by method name to a remote reader
 * reference, and holds a second reference to the statistics mediator. Both references are looked
 * up once, in the constructor, from the RemoteAccessClient. Reports returned by the reader are
 * StatisticReportProxy instances whose mediator reference is not part of their stream form, so the
 * two report methods attach the mediator reference and the caller's host roles before returning
 * them. Each RPC failure is logged and rethrown as a ManagementException that carries only the
 * message.
 */
package com.zalnoren.mprm.admin.impl.statistics.remote;

import com.zalnoren.mprm.admin.impl.statistics.StatisticReportProxy;
import com.zalnoren.mprm.admin.statistics.StatisticDescriptor;
import com.zalnoren.mprm.admin.statistics.StatisticReport;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.backend.statistics.remote.StatisticsMediator;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.rac.RemoteAccessClient;

/**
 * The proxy implementation of StatisticsReader used for gathering Statistics reports.
 */

public class StatisticsReaderProxy implements StatisticsReader {
	
	/**
	 * Tag passed to Log.debug for every message logged by this class.
	 */
	private static final String DEBUG_HEADER = "SYSTEM.STAT.StatisticReaderProxy";

	/**
	 * Target of every invoke call in this class.
	 */
	private final RemoteReference _statisticReaderReference;
	/**
	 * Never invoked here; it is only handed to the report proxies so that they can run their own
	 * queries.
	 */
	private final RemoteReference _statisticMediatorReference;

	/**
	 * Both lookups pass this class as the requester; a failed lookup makes the constructor throw
	 * ManagementException.
	 */
	public StatisticsReaderProxy(RemoteAccessClient rac) throws ManagementException {
		_statisticReaderReference = rac.getRemoteReference(
				StatisticsReader.class.getName(), getClass());
		
		_statisticMediatorReference = rac.getRemoteReference(
				StatisticsMediator.class.getName(), getClass());
	}

	public String[] getStatisticNames(String[] hostRoles) throws ManagementException {
		try {
			return (String[]) _statisticReaderReference.invoke("getStatisticNames",
																		new Class[] { (new String[0]).getClass() },
																		new Object[] { hostRoles });
		} catch (RPCException ex) {
			Log.debug(DEBUG_HEADER, ex);
			Log.debug(DEBUG_HEADER, "Basic exception", ex.getBasicException());
			
			// Only the message is carried over; the basic exception is logged above but not
			// chained.
			throw new ManagementException(ex.getMessage());
		}
	}

	public StatisticDescriptor[] getStatisticsDescriptorsForRoles(String[] hostRoles, String statisticName,
			String statisticType) throws ManagementException {
		try {
			final Class[] paramTypes = new Class[] { (new String[0]).getClass(), String.class, String.class };
			final Object[] paramValues = new Object[] { hostRoles, statisticName,
					statisticType };

			// The reply is taken as Object[] and copied element by element, so the caller receives
			// a StatisticDescriptor[] even when the remote array's runtime type is Object[].
			final Object[] descriptors = (Object[]) _statisticReaderReference.invoke("getStatisticsDescriptorsForRoles", paramTypes, paramValues);
			
			StatisticDescriptor[] result = new StatisticDescriptor[descriptors.length];
			for (int i = 0; i < descriptors.length; i++) {
				// Elements are cast one at a time; a non-descriptor element throws
				// ClassCastException, which the RPCException handler does not catch.
				result[i] = (StatisticDescriptor)descriptors[i];
			}
			
			return result;
		} catch (RPCException ex) {
			Log.debug(DEBUG_HEADER, ex);
			Log.debug(DEBUG_HEADER, "Basic exception", ex.getBasicException());
			
			throw new ManagementException(ex.getMessage());
		}
	}

	public StatisticReport getStatisticReport(String[] hostRoles, StatisticDescriptor descriptor)
		throws ManagementException {
		try {
			final Class[] paramTypes = new Class[] { (new String[0]).getClass(), StatisticDescriptor.class };
			final Object[] paramValues = new Object[] { hostRoles, descriptor };

			// The cast requires the reader to return a StatisticReportProxy, whose mediator
			// reference is null after transfer.
			final StatisticReportProxy rep = (StatisticReportProxy) _statisticReaderReference.invoke("getStatisticReport", paramTypes, paramValues);
			if (rep != null) {
				// The caller's host roles replace any roles that came with the report, and the
				// mediator is attached so the report's queries stop returning null.
				rep.setHostRoles(hostRoles);
				rep.setStatisticMediatorReference(_statisticMediatorReference);
			}
			
			// A null reply is returned unchanged.
			return rep;
		} catch (RPCException ex) {
			Log.debug(DEBUG_HEADER, ex);
			Log.debug(DEBUG_HEADER, "Basic exception", ex.getBasicException());
			
			throw new ManagementException(ex.getMessage());
		}
	}

	public StatisticReport getCurrentValueStatisticReport(String[] hostRoles, String statisticName)
			throws ManagementException {
		try {
			final Class[] types = new Class[] { (new String[0]).getClass(), String.class };
			final Object[] values = new Object[] { hostRoles, statisticName };

			// Same pattern as getStatisticReport, but the report is selected by statistic name
			// instead of by descriptor.
			final StatisticReportProxy rep = (StatisticReportProxy) _statisticReaderReference.invoke("getCurrentValueStatisticReport", types, values);
			if (rep != null) {
				rep.setHostRoles(hostRoles);
				rep.setStatisticMediatorReference(_statisticMediatorReference);
			}

			return rep;
		} catch (RPCException ex) {
			Log.debug(DEBUG_HEADER, ex);
			Log.debug(DEBUG_HEADER, "Basic exception", ex.getBasicException());
			
			throw new ManagementException(ex.getMessage());
		}
	}

}

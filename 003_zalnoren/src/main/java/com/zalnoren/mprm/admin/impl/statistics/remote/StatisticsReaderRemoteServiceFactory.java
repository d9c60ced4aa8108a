/*
 * Creates a StatisticsReaderProxy when asked for the service named by the fully qualified class
 * name of StatisticsReader. Any other name, including null, yields null.
 */
package com.zalnoren.mprm.admin.impl.statistics.remote;

import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * The remote service factory to access Statistic-related services.
 */

public class StatisticsReaderRemoteServiceFactory implements RemoteServiceFactory
{
	private static final String STATISTICS_READER_SERVICE = StatisticsReader.class.getName();

	public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
		// The null check comes first, so a null service name gives null rather than an exception.
		if(serviceName != null && serviceName.equals(STATISTICS_READER_SERVICE))
			return new StatisticsReaderProxy(rac);

		return null;
	}

}

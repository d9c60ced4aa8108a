/*
 * Externalizable statistic descriptor, passed to StatisticsMediator queries, that adds a period
 * length and a home host ID.
 */
package com.zalnoren.mprm.backend.statistics.remote;

import com.zalnoren.mprm.admin.statistics.StatisticDescriptor;
import com.zalnoren.util.io.Externalizable;

/**
 * The StatisticIdentity interface.
 * 
 */
public interface StatisticIdentity extends StatisticDescriptor, Externalizable {
	public long getPeriodLength();
	public String getHomeHostId();
}

package com.zalnoren.mprm.backend.statistics.remote;

import com.zalnoren.mprm.admin.statistics.PeriodInfo;

import java.util.Date;

/**
 * The StatisticsMediator interface,.
 * The classes implementing this interface should be registered as remote objects
 * in PMP using the RPC module. The methods in this interface will be used to
 * get statistical information from every host in the system.
 * 
 */
public interface StatisticsMediator {

    /**
     * This method returns information which corresponds to the given statistics descriptor for 
     * all collected chunks within the given time intervals.
     * 
     * @param homeHostIds the IDs of the hosts to be queried.
     * @param identity the statistic for which information is requested.
     * @param timeFrom the time from which the information is requested.
     * @param timeTo the time till which the information is requested.
     * @param resolution how much chunks per hour are needed (positive values only). If null is specified
     *                       the highest resolution is used - chunk per recordPeriod millis, otherwise
     *                       the resolution parameter is used for calculating period length.
     * @return array (by hosts) of collected statistics (array of host's chunks).
     */
    public PeriodInfo[] getStatisticInfoForPeriod( String[] homeHostIds, StatisticIdentity identity, Date timeFrom, Date timeTo, Integer resolution );
    
    /**
     * This method returns summaryIndex statistic information for all collected chunks specified in 
     * the given statistics descriptor for the whole periods corresponding to the specified statistics.
     * 
     * @param homeHostIds the IDs of the hosts to be queried.
     * @param identity the statistic for which information is requested.
     * @param summaryIndex index of the statistic to be returned.
     * @return the requested statistic information for the whole specified period.
     */
    public PeriodInfo getStatisticSummaryValue( String[] homeHostIds, StatisticIdentity identity, String summaryIndex );

    /**
     * This method returns an array of the names of the available summary statistic information specified
     * in the given statistics descriptor.
     * 
     * @param homeHostIds the IDs of the hosts to be queried.
     * @param identity the statistic for which information is requested.
     * @return array of the names of the available summary statistics.
     */
    public String[] getStatisticSummaryNames( String[] homeHostIds, StatisticIdentity identity );
}

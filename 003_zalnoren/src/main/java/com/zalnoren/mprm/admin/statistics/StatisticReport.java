package com.zalnoren.mprm.admin.statistics;

import java.util.Date;

/**
 * This interface contains summarized information about statistics for 
 * some time periode. Theoretically there could be more than one summary for given
 * period, and this is the reason for the methods to look the way they do.
 */

public interface StatisticReport 
{
	/**
	 * Obtains the statistic name.
	 * @return the name of the statistic.
	 */
	public String getName();
	
	/**
	 * Obtains the type of the considered statistic.
	 * @return the type of the statistic. 
	 */	
	public String getType();
	
	/**
	 * Obtains the available summary functions's names for that particular period 
	 * of time.
	 * @return the summary functions's names.
	 */
	public String[] getSummariesNames();
	
	/**
	 * Obtains with a PeriodInfo object summary value for the given summary name.
	 * @param summaryName the name of the summary. 
	 * @return PeriodInfo object as a summary value.
	 */
	public PeriodInfo getSummaryValue(String summaryName);
	
	/**
	 * Obtains array with all the available values and their information.
	 * @param summaryName
	 * @return the given summary for all the available values .
	 */
	public PeriodInfo[] getAllInfo(int summaryName);
	
	/**
	 * Obtains a particular region of the stat values.
	 * @param from start date.
	 * @param to end date.
	 * @param summaryName the name of the summary referred.
	 * @return the values that are in the given period of time from a certain summary.
	 */
	public PeriodInfo[] getInfoForPeriod(Date from, Date to, int summaryName);
	
	/**
	 * @return the period in the given statistic. 
	 */
	public long getMinimalPeriodLength();
}

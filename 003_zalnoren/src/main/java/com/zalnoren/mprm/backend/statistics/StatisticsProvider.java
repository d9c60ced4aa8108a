package com.zalnoren.mprm.backend.statistics;

/**
 * <p>
 * Statistics Provider interface. The interface is provided from the statistics provider services.
 * It enables the accessing of certain type and exported data.
 * 
 */
public interface StatisticsProvider  {
	/**
	 * Call it to obtain available statistics from the service.
	 * 
	 * @return array of all available statistics.
	 */
	public Statistic[] getStatistics();
	
	/**
	 * Call it to obtain available statistics of the service.
	 * 
	 * @return array of all available statistics of the given type and name.
	 */	
	public Statistic[] getStatistics(String type, String pin);
	
	/**
	 * Call it to obtain the current value statistic from the service.
	 * 
	 * @return the current value statistic for the given name.
	 */	
	public Statistic getCurrentValueStatistic(String pin);
}

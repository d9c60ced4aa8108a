package com.zalnoren.mprm.admin.statistics;

/**
 * Interface for statistic information.
 */
public interface StatisticDescriptor 
{
	/**
	 * Obtains the name of the considered statistic.
	 * @return the name of the statistic.
	 */
	public String getStatisticName();
	
	/**
	 * Obtains the type of the considered statistic.
	 * @return the type of the statistic.
	 */
	public String getStatisticType();
}

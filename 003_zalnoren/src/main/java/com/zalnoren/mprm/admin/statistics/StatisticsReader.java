package com.zalnoren.mprm.admin.statistics;

import com.zalnoren.mprm.common.ManagementException;

/**
 * Interface representing some Statistics method in Management Server.
 */
public interface StatisticsReader 
{
	/**
	 * Obtains a list of the statistic's names that were registered 
	 * in Management Server.
	 * 
	 * @param managementServers the maagement servers which's statistic names should be listed.
	 * @return  a list of the statistic's names that were registered in Management Server. 
	 * @throws ManagementException if there isntance such host
	 */
	public String[] getStatisticNames(String[] managementServers) throws ManagementException;
	
	/**
	 * Obtains list of the statistics's descriptors from 
	 * between the statistics that were registered. 
	 * @param managementServers the management servers which's statistics should be listed.
	 * @param filter
	 * @param deviceType
	 * @return list of the statistics's descriptors from between all the registered statistic.
	 * @throws ManagementException if there isntance such host
	 */
	public StatisticDescriptor[] getStatisticsDescriptorsForRoles(String[] managementServers, 
			String filter, String deviceType) throws ManagementException;
	
	/**
	 * Obtains a particular statistic object using it's name and type.
	 * @param managementServers
	 * @param statistic
	 * @return the particular statistic object.
	 * @throws ManagementException if there isntance such host or some mbeans are missing
	 */
	public StatisticReport getStatisticReport(String[] managementServers, StatisticDescriptor statistic) 
	throws ManagementException; 
	
	/**
	 * Obtain Statistic report with the current value of given statisticName 
	 * @param managementServers
	 * @param statisticName
	 * @return Statistic report with the current value of given statisticName 
	 */
	public StatisticReport getCurrentValueStatisticReport(String[] managementServers,
			String statisticName) throws ManagementException;
}

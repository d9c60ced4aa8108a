package com.zalnoren.mprm.admin.statistics;

import java.util.Date;

/**
 * One summarised value for one period; StatisticReport returns these singly or as arrays.
 */
public interface PeriodInfo {
	
	/**
	 * The period's start date 
	 */
	public Date getPeriodStart();
	
	/**
	 * The period's end date
	 */
	public Date getPeriodEnd();
	
	/**
	 * The period's summary
	 */
	public Number getPeriodValue();
	
	/**
	 * The time when Management Server have read the Value
	 */
	public Date getValueRecordTime();
	
}

package com.zalnoren.mprm.admin.log;

import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;

import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;

/**
 * Interface for remotely read logs.
 */

public interface LogReader extends LogReaderService
{
	/**
   * Return all the log entries from specified hosts between 2 dates
   * and of specified type.
   * 
   * @param hostIds  host id.
   * @param logLevel contains type of the log. See: OSGi LogService
   * @param startDate for reading the log
   * @param endDate for reading the log
   * 
   * @return Enumeration of the reported entries ordered by time -
   * latest first for specified by hostId hosts.
   * 
   * @exception When no host found or log closed
   */
  public Enumeration getSystemLog(String[] hostIds, int logLevel, 
      Date startDate, Date endDate) 
  	throws ManagementException;
  
  /**
   * Return all log entries from specified gatway between 2 dates 
   * and of specified type.
   * 
   * @param gatewayId gateway id
   * @param logLevel Contains type of the log. See: OSGi LogService constants.
   * @param startDate for reading the log
   * @param endDate for reading the log
   * 
   * @return  Enumeration of the reported entries order by time -latest 
   * first for specified by hostId hosts.
   * @exception When no host found or log closed
   */
  public Enumeration getGatewayLog(String gatewayId, int logLevel, 
      Date startDate, Date endDate) 
  throws ManagementException;
  
  /**
   * Return all log items from specified device of type 
   * between 2 dates and of specified type. 
   * @param deviceId
   * @param deviceType
   * @param logLevel
   * @param startDate
   * @param endDate
   * @return
   * @throws ManagementException
   */
  public Enumeration getDeviceLog(String deviceId, String deviceType, 
      int logLevel, Date startDate, Date endDate) 
  throws ManagementException;
  
  /**
   * Return all log items for all the hosts between 2 dates, 
   * and of specified type. 
   * 
   * @param logLevel
   * @param startDate
   * @param endDate
   * 
   * @return
   * @throws ManagementException when log closed.
   */
  public Enumeration getLog(int logLevel, Date startDate, Date endDate) 
  throws ManagementException;
  
  /**
   * Listen for log events.
   * @param logLevel 
   * @param reg
   * @throws ManagementException
   */
  public void addLogListener(int logLevel, LogListener reg) 
  throws ManagementException;
  
  /**
   * Removes the listener.
   * @param logLevel
   * @param reg
   */
  public void removeLogListener(int logLevel, LogListener reg);
  
  /**
   * This method returns the currently available log files for specified host.
   * @param hostId  who was the reporter of the log
   * @return  
   * @throws ManagementException
   */
  public String [] getLogFileNames(String hostId) 
  throws ManagementException;
  
  /**
   * Retrieves a specific log file from the specified host.
   * @param hostId
   * @param fileName
   * @return
   * @throws ManagementException
   */
  public InputStream getLogFile(String hostId, String fileName) 
  throws ManagementException;
  
  /**
   * Return all log items, optionaly from specified device of the type between
   * 2 dates and of specified type. The number of entries and search by pattern
   * is optional. 
   * @param deviceId
   * @param exactMatchDeviceId
   * @param logLevel
   * @param startDate
   * @param endDate
   * @param sources
   * @param textSearch
   * @param maxEntries
   * @return
   * @throws ManagementException
   */
  public Enumeration getDeviceLog(String deviceId, 
      boolean exactMatchDeviceId, int logLevel, Date startDate, 
      Date endDate, String[] sources, String textSearch, int maxEntries) 
  throws ManagementException;
  
  /**
   * Return all log entries, optionaly from specified hosts type between 2 
   * dates and of specified type. The number of entries and search by pattern 
   * is optional. 
   * @param hostIds
   * @param logLevel
   * @param startDate
   * @param endDate
   * @param sources
   * @param textSearch optional
   * @param maxEntries optional
   * @return
   * @throws ManagementException
   */
  public Enumeration getSystemLog(String[] hostIds, int logLevel, 
      Date startDate, Date endDate, String[] sources, 
      String textSearch, int maxEntries) 
  	throws ManagementException;
	
  /**
   * Return all log entries for all the hosts, optionaly between 2 dates and 
   * of specified type. The number of entries and search by pattern is optional.
   * @param logLevel
   * @param startDate
   * @param endDate
   * @param sources
   * @param textSearch optional
   * @param maxEntries optional
   * @return
   * @throws ManagementException when log closed.
   */
  public Enumeration getLog(int logLevel, Date startDate, Date endDate, 
    String[] sources, String textSearch, int maxEntries)
  	throws ManagementException;
  
  /**
   * Return all known sources.
   * @param level
   * @return
   * @throws ManagementException
   */
  public Enumeration getSources(int level)
  	throws ManagementException;
  
  /**
   * Return all known sources.
   * @param device
   * @param host
   * @param level
   * @return
   * @throws ManagementException
   */
  public Enumeration getSources(String device, String host, int level)
		throws ManagementException;
  
  /**
   * Return all log items from specified device of type between 2 dates and of 
   * specified type. The number of entries and search by pattern is optional.
   * @param deviceId
   * @param deviceType
   * @param logLevel
   * @param startDate
   * @param endDate
   * @param sources is ANY
   * @param textSearch optional
   * @param maxEntries optional
   * @return
   * @throws ManagementException
   */
  public Enumeration getDeviceLog(String deviceId, String deviceType, 
      int logLevel, Date startDate, Date endDate, String[] sources, 
      String textSearch, int maxEntries) 
  throws ManagementException;
}

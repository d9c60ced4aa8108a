package com.zalnoren.mprm.admin.log;

/**
 * Indicates for log reading service. 
 */

public interface LogEntry extends org.osgi.service.log.LogEntry
{
  /**
   * Return the gateway identifier.
   * 
   * @return the gateway identifier.
   */
	public String getGatewayId();
	
  /**
   * Return the device type .
   * 
   * @return the device type .
   */
	public String getDeviceType();
	
  /**
   * Return the device identifier .
   * 
   * @return the device identifier .
   */
	public String getDeviceId();
	
  /**
   * Return the host identifier.
   * 
   * @return the host identifier.
   */
	public String getHostId();
	
  /**
   * Return the source of the log record.
   * 
   * @return the source of the log record.
   */
	public String getSource();
}

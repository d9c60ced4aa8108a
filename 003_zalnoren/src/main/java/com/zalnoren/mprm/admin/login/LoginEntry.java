package com.zalnoren.mprm.admin.login;

import java.util.Date;

/**
 * Interface for remotely read logins and logouts log.
 */
public interface LoginEntry 
{
	public String getUserName();
	public String getURL();
	/**
	 * Session ids are raw bytes; LoginLogManager.logoutActiveUser and getExpireDate take the same
	 * byte form.
	 */
	public byte[] getSessionId();
	public Date getTimeOfLogin();
	public Date getTimeOfLogout();
}

package com.zalnoren.mprm.admin.login;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Interface that gives functionality for working with LogginLog.
 */
public interface LoginLogManager 
{
 
 /**
  * Obtains an enumerator object with entries connected to the
  * session currently logged in users <br/>
  * (each time when user is logged in new session is opened).  
  * @return Enumerator with objects of type LoginEntry
  * @throws ManagementException
  */
 public Enumerator listActiveSessions() throws ManagementException;
 
 /**
  * Obtains an Enumerator with the currently logged in users.
  * The entries are of type String.
  * @return
  * @throws ManagementException
  */
 public Enumerator listActiveUsers() throws ManagementException;
 
 /**
  * Obtains an Enumerator with LoginEntry objects, which fit with all non-null
  * given parameters.
  * @param uname
  * @param url
  * @param dateFrom
  * @param dateTo
  * @return
  * @throws ManagementException
  */
 public Enumerator listUserLogins(String uname, String url, long dateFrom, long dateTo) throws ManagementException;
 
 /**
  * Obtains an enumerator with LoginEntry objects, which fit with all non-null
  * given parameters.
  * @param uname
  * @param url
  * @param dateFrom
  * @return
  * @throws ManagementException
  */
 public Enumerator listUserLogins(String uname, String url, long dateFrom) throws ManagementException;
 
 /**
  * Deletes all logins that fit all non-null parameters.
  * @param uname
  * @param url
  * @param dateFrom
  * @param dateTo
  * @throws ManagementException
  */
 public void deleteUserLogins(String uname, String url, long dateFrom, long dateTo) throws ManagementException;
 
 /**
  * Logs out user who is connected to given sessionId.
  * @param sessionId
  * @throws ManagementException
  */
 public void logoutActiveUser(byte[] sessionId) throws ManagementException;

 /**
  * Obtains the expire date of the given session.
  * @param sessionId
  * @param defaultValue
  */
 public long getExpireDate(byte[] sessionId, long defaultValue) throws ManagementException;
 
}

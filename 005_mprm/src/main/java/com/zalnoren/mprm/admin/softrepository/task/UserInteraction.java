package com.zalnoren.mprm.admin.softrepository.task;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;

import java.util.Date;

/**
 * Instance of UserInteraction used for interaction
 * between current task and user administrative client.
 * When task is in STATUS_WAITING_RESPONSE the current task is waiting for
 * user response. Task initiator can obtain the current user interaction that
 * will expose some information to the administrative client about the question
 * that task execution needs to be answered.
 * 
 *
 */
public interface UserInteraction {
	/**
	 * 
	 * @return a subject string or null, if no subject exists.
	 */
	String getSubject();

	/**
	 * 
	 * @return a text messages or null, if no text exists.
	 */
	String getText();

	/**
	 * 
	 * @return a date object or null, if no date exists.
	 */
	Date getTime();

	/**
	 * 
	 * @return an array of strings to specify different user options or 
	 * null, if no such options exist.
	 */
	String[] getUserOptions();

	/**
	 * Allows setting an option for the provided UserInteraction object.
	 * 
	 * @param index
	 *            option for the corresponding UserInteraction object.
	 *            any negative value means no selected option.
	 * @throws SoftwareRepositoryException
	 */
	void setSelectedOptionIndex(int index) throws SoftwareRepositoryException;
}

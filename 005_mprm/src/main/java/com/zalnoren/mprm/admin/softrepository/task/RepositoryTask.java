package com.zalnoren.mprm.admin.softrepository.task;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;

/**
 * Give access to information about task validity.
 * States of the current task are accessible through getStatus.
 * 
 *
 */
public interface RepositoryTask {

    /**
     * Current task is currently running
     */
    int STATUS_RUNNING = 0;

    /**
     * Current task is waiting for user response.
     */
    int STATUS_WAITING_RESPONSE = 1;

    /**
     * Current task is finished. User can access the reported information through
     * getReports method.
     */
    int STATUS_FINISHED = 2;

    /**
     * Current task is cancelled, no error occurred
     */
    int STATUS_CANCELLED = 3;

    /**
     * Current task is performning import operation
     */
    int TYPE_IMPORT = 10;
    
    /**
     * Current task is performning update operation
     */
    int TYPE_UPDATE = 11;
    
    /**
     * Current task is performning delete operation
     */
    int TYPE_DELETE = 12;
    
    /**
     * Current task is identifying bundles from several files import candidates.
     */
    int TYPE_IDENTIFY = 13;

    /**
     * Returns task ID
     * 
     * @return the task ID
     */
    String getTaskID();

    /**
     * Returns the type of the task
     * 
     * @return int the type of the task
     */
    int getTaskType();

    /**
     * Return user interaction if the current task is is waiting user
     * response.
     * 
     * @return UserInteraction object for user interaction, or null if task is not 
     * waiting user response.
     */
    UserInteraction getUserInteraction();

    /**
     * Returns task status
     * 
     * @return int the task status
     */
    int getStatus();

    /**
     * Returns the file ids that are processed by the current task.
     * 
     * @return long[] the file ids
     */
    long[] getFileIds();

    /**
     * return bundle process information related to file with corresponding
     * file Id
     * 
     * @param fileId the file id
     * @return BundleReport[] the bundle reports
     */
    BundleReport[] getReports(long fileId);

    /**
     * Returns global information messages generated during current task.
     * 
     * @return String[] the info messages array
     */
    String[] getInfoMessages();

    /**
     * returns current error messages - the error messages 
     * does not related to specific file
     * 
     * @return String[] the error messages
     */
    String[] getErrorResults();

    /**
     * returns current warning messages - the warning messages does not related to specific file
     * 
     * @return String[] the warning messages
     */
    String[] getWarningResults();

    /**
     * Registers TaskListener instance that will receive notification
     * for each changed task status.
     * 
     * @param l the TaskListener
     * @param async
     *            if true the notification will be asynchronous respect to the
     *            thread running task.
     */
    void addTaskListener(TaskListener l, boolean async);

    /**
     * Unregisters TaskListener instance that will no longer receive notifications
     * concerning task progress
     * 
     * @param l the TaskListener
     */
    void removeTaskListener(TaskListener l);

    /**
     * Cancels the currently running task that will end with 
     * STATUS_CANCELLED status.
     * 
     * @throws SoftwareRepositoryException
     */
    void cancel() throws SoftwareRepositoryException;

    /**
     * Waits until current task finishes.
     * @param timeout How long to wait till execution finishes.
     * @throws SoftwareRepositoryException
     */
    void waitTaskFinish(long timeout) throws SoftwareRepositoryException ;
    
    /**
     * Returns the working time of the task.
     * 
     * @return long the working time
     * @throws SoftwareRepositoryException
     */
    long getWorkingTime() throws SoftwareRepositoryException ;
    
    /**
     * Returns the user of the task.
     * 
     * @return String the user
     * @throws SoftwareRepositoryException
     */
    String getUser() throws SoftwareRepositoryException ;
}

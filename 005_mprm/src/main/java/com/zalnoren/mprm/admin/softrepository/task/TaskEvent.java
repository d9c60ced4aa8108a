package com.zalnoren.mprm.admin.softrepository.task;

/**
 * Provides information about task that raise the event and the type of the raised event.
 * 
 *
 */
public interface TaskEvent {
    /** Possible task event constants */

    /**
     * Task event type indicates task finish event.
     */
    int TASK_FINISHED = 1;

    /**
     * Task event type indicates events with user interaction.
     */
    int USER_INTERACTION_REQUESTED = 2;

    /**
     * Task event type indicates events, related to task
     * status change.
     */
    int STATUS_CHANGED = 3;

    /**
     * Returns task that rases current event.
     * 
     * @return the task
     */
    RepositoryTask getTask();

    /**
     * Returns type of the current event.
     * 
     * @return int the type of the current event
     */
    int getType();

}

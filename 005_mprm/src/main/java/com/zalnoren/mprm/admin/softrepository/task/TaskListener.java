package com.zalnoren.mprm.admin.softrepository.task;

/**
 * Object that implements this interface can register itself  
 * for listening events on executed tasks.
 * 
 *
 */
public interface TaskListener {

    /**
     * Processes TaskEvent passed as argument.
     * @param event
     *            the TaskEvent.
     */
    void event(TaskEvent event);

}

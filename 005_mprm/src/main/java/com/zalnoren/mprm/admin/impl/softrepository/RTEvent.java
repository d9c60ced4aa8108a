/*
 * Pairs a repository task with an integer event type; the constructor sets both and the two
 * getters return them as stored.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.admin.softrepository.task.TaskEvent;

/**
 * Implementation of the task event.
 */
public class RTEvent implements TaskEvent {
    
    protected RepositoryTask task;
    protected int type;

    public RTEvent(RepositoryTask task, int type) {
        this.task = task;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public RepositoryTask getTask() {
        return task;
    }
}

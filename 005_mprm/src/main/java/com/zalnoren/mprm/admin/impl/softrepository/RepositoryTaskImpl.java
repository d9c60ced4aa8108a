/*
 * Wraps a task info record from the repository admin and exposes the task's id, type, status and
 * user. Once that record is a FinishedTaskInfo, it also exposes errors, warnings, info messages,
 * imported file ids and bundle reports. The package-private setters replace the info, user
 * interaction or status under this object's monitor. waitTaskFinish reads status 0 as still
 * running, 1 as awaiting user interaction, 2 as finished and 3 as cancelled. Listeners live either
 * in this task's own vector or in the repository's shared taskListeners; waitTaskFinish uses a
 * task-only listener to wake its wait loop.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.task.BundleReport;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.admin.softrepository.task.TaskEvent;
import com.zalnoren.mprm.admin.softrepository.task.TaskListener;
import com.zalnoren.mprm.admin.softrepository.task.UserInteraction;
import com.zalnoren.mprm.data.softrepository.FinishedTaskInfo;
import com.zalnoren.mprm.data.softrepository.ImportBundleInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;
import com.zalnoren.mprm.data.softrepository.UsersInteractionInfo;
import com.zalnoren.util.time.Time;

import java.util.Vector;

/**
 * Implementation of the Repository task.
 */
public class RepositoryTaskImpl implements RepositoryTask {
    
    private RepositoryTaskInfo rtinfo;
    protected SoftwareRepositoryImpl sr;
    private UserInteraction ui;
    /**
     * Listeners for this task only; the vector itself is the lock whenever it is changed.
     */
    protected Vector listeners = new Vector(1);
    /**
     * Captured when this object is built; getWorkingTime measures from here.
     */
    private final long startTime;
    /**
     * Mirrors rtinfo.status under this object's monitor; every setter updates both together.
     */
    private int taskStatus;
    
    public RepositoryTaskImpl(RepositoryTaskInfo rtinfo, SoftwareRepositoryImpl sr) {
        // a "finished" status without a FinishedTaskInfo is treated as still running
        if (rtinfo.status == 2 && !(rtinfo instanceof FinishedTaskInfo))
            rtinfo.status = 0;
        this.rtinfo = rtinfo;
        this.taskStatus = rtinfo.status;
        this.sr = sr;
        this.startTime = Time.getTick();
    }
    
    public String getTaskID() {
        return String.valueOf(rtinfo.taskId);
    }

    public int getTaskType() {
        return rtinfo.type;
    }

    public synchronized UserInteraction getUserInteraction() {
      return ui;
    }

    public synchronized int getStatus() {
        return taskStatus;
    }

    /**
     * Error, warning and info message arrays exist only on FinishedTaskInfo, so these getters
     * return null until the task has finished.
     */
    public String[] getErrorResults() {
        return rtinfo instanceof FinishedTaskInfo
                ? ((FinishedTaskInfo)rtinfo).errorResults : null;
    }

    public String[] getWarningResults() {
        return rtinfo instanceof FinishedTaskInfo
                ? ((FinishedTaskInfo)rtinfo).warningResults : null;
    }

    /**
     * Returns null both for an unfinished task and for a finished one with no file list; an empty
     * file list gives an empty array.
     */
    public long[] getFileIds() {
        if (rtinfo instanceof FinishedTaskInfo) {
            FinishedTaskInfo finfo = (FinishedTaskInfo)rtinfo;
            ImportFileInfo[] ifinfo = finfo.files;
            if (ifinfo == null) {
                return null;
            }
            long[] result = new long[ifinfo.length];
            for (int i = 0; i < ifinfo.length; i++) {
                result[i] = ifinfo[i].fileId;
            }
            return result;
        }

        return null;
    }

    /**
     * A fileId of -1 keeps the bundles of every file; any other value keeps only bundles of the
     * file with that id. For example, file 5 with two bundles and file 7 with one give three
     * reports for -1, two for 5 and none for 9. Files with a null bundle array add nothing.
     */
    public BundleReport[] getReports(long fileId) {
        if (rtinfo instanceof FinishedTaskInfo) {
            FinishedTaskInfo finfo = (FinishedTaskInfo)rtinfo;
            ImportFileInfo[] ifinfo = finfo.files;
            if (ifinfo == null) {
                return null;
            }

            Vector result = new Vector(5, 2);
            for (int i = 0; i < ifinfo.length; i++) {
                ImportBundleInfo[] ibinfo = ifinfo[i].bundles;
                if (ibinfo != null) {
                    for (int ii = 0; ii < ibinfo.length; ii++) {
                        if (fileId == -1 || fileId == ifinfo[i].fileId) {
                            result.addElement(
                                new BundleReportImpl(ifinfo[i].fileURI, ibinfo[ii], sr));
                        }
                    }
                }
            }

            BundleReportImpl[] reports = new BundleReportImpl[result.size()];
            result.copyInto(reports);
            return reports;
        }

      return null;
    }

    /**
     * thisTaskOnly picks this task's vector or the repository-wide one. If the task already has
     * status 2, the new listener gets an event of type 1 at once on the calling thread, so it
     * still learns of completion.
     */
    public void addTaskListener(TaskListener listener, boolean thisTaskOnly) {
        if (thisTaskOnly) {
          synchronized (listeners) {
              listeners.addElement(listener);
              if (getStatus() == 2) {
                  listener.event(new RTEvent(this, 1));
              }
          }
        }
        else {
          synchronized (sr.taskListeners) {
              sr.taskListeners.addElement(listener);
              if (getStatus() == 2) {
                  listener.event(new RTEvent(this, 1));
              }
          }
        }
    }

    /**
     * Removes from both vectors, so the caller need not remember where the listener was
     * registered.
     */
    public void removeTaskListener(TaskListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
            
        synchronized (sr.taskListeners) {
            sr.taskListeners.removeElement(listener);
        }
    }

    /**
     * Only forwards the request to the admin; the local status is left unchanged here.
     */
    public void cancel() throws SoftwareRepositoryException {
      sr.radmin.cancelTask(rtinfo.taskId);
    }

    /**
     * Setting status 1 makes a running waitTaskFinish throw on its next check.
     */
    void setUserInteraction(UsersInteractionInfo uiinfo) {
        synchronized (this) {
            ui = new UserInteractionImpl(uiinfo, this, sr);
            taskStatus = 1;
        }
    }
    
    /**
     * Drops an info of type 13 while the current one has type 10. Also drops a status-2 info that
     * is not a FinishedTaskInfo when the current info already has status 2 and the same type. Any
     * other non-final status-2 info is stored with status 0, as in the constructor.
     */
    void setRepositoryTaskInfo(RepositoryTaskInfo info) {
        synchronized (this) {
            if (info.type == 13
                    && rtinfo.type == 10) {
                return;
            }
            
            if (info.status == 2
                    && !(info instanceof FinishedTaskInfo)) {
                if (rtinfo.status == 2
                        && info.type == rtinfo.type)
                    return;
                // This changes the caller's info object itself.
                info.status = 0;
            }
                
            rtinfo = info;
            taskStatus = info.status;
        }
    }
    
    /**
     * UserInteractionImpl calls this with 0 once an option has been chosen.
     */
    void setTaskStatus(int newStatus) {
        synchronized (this) {
            taskStatus = newStatus;
            rtinfo.status = newStatus;
        }
    }
    
    /**
     * Waits until status 2, re-checking at least once a second, and returns normally when millis
     * run out or on interrupt (after restoring the interrupt flag). Status 1, 3 or any unknown
     * value throws. The listener is removed in finally on every exit.
     */
    public void waitTaskFinish(long millis) throws SoftwareRepositoryException {
        final RepositoryTaskImpl task = this;
        final long endTime = System.currentTimeMillis() + millis;
        final TaskListener listener = new TaskListener(){
            public void event(TaskEvent event) {
                // notifyAll needs the task's monitor, which the waiting loop also uses.
                synchronized (task) {
                    task.notifyAll();
                }
            }
        };
        addTaskListener(listener, true);
        try {
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    int status = getStatus();

                    switch (status) {
                        case 0:
                        {
                            try {
                                // wait releases this monitor, so the setters can change the status
                                // meanwhile.
                                wait(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                            continue;
                        }
                        case 1:
                            throw new SoftwareRepositoryException("Task cannot finish without user interaction!");
                        case 2:
                            return;
                        case 3:
                            throw new SoftwareRepositoryException("Task cancelled!");
                        default:
                            throw new SoftwareRepositoryException("Unknown task status: "
                                    + status);
                    }
                }
            }
        } finally {
            removeTaskListener(listener);
        }
    }

  public String[] getInfoMessages() {
    return rtinfo instanceof FinishedTaskInfo
            ? ((FinishedTaskInfo)rtinfo).infoMessages : null;
  }

  public long getWorkingTime() throws SoftwareRepositoryException {
    // Counted in whatever unit Time.getTick uses.
    return Time.getTick() - startTime;
  }

  public String getUser() throws SoftwareRepositoryException {
    return rtinfo.userName;
  }

}

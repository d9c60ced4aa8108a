package com.zalnoren.mprm.rac.spi.impl.standalone.threadpool;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.util.threadpool.ThreadContext;

/**
 * Represents a pooled thread that executes the pending jobs of its threadpool.
 */

public class Runner extends Thread implements ThreadContext {

  /** The name of the idle thread marked as inactive */
  private String idleName;

  /** the owner threadpool instance */
  private ThreadPool pool;

  /** An auxiliary flag ensuring the freeing of this thread.*/
  private boolean active;

  /** The runnable instance associated with this thread. */
  private Runnable currentRunnable;

  /**
   * Instantiates a Runner object providing the instance of the current threadPool owning this runner and
   * a unique-for-the-threadPool identification number
   *
   * @param pool the threadPool
   * @param num the unique-for-the-threadPool identification number
   */
  public Runner(ThreadPool pool, int num) {
    // Fields are set before start() so the new thread sees them.
    this.pool = pool;
    this.idleName = "Idle-Thread #" + num;

    setName (idleName);

    active = true;
    // Daemon, so idle runners do not keep the JVM alive.
    setDaemon(true);
    start();
  }

  /**
   * Names explicitly this thread as inactive
   */
  public final void setIdleName () {
    setName (idleName);
  }

  public void run () {
    PendingJob job = null;

    while (active) {
      job = pool.getNextJob(this, job);

      if (job != null) {
        // The thread carries the job's name while running it. getNextJob restores the idle name
        // only once the queue is empty.
        this.setName(job.name);
        currentRunnable = job.runnable;

        try {
          currentRunnable.run();
        } catch (Throwable t) {
          // Throwables are logged and swallowed, so one failing job does not end this runner.
          Log.error(ThreadPool.DEBUG_CAT, t);
        }
      }
    }
  }

  public Runnable getRunnable() {
    return currentRunnable;
  }
}

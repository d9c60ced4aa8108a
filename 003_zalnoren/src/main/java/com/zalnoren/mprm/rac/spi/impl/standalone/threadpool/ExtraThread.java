package com.zalnoren.mprm.rac.spi.impl.standalone.threadpool;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.util.threadpool.ThreadContext;

/**
 * Represents a dedicated thread instantiated to execute a job when this
 * cannot be done within the limitation of the available thread pool threads.
 *
 */
public class ExtraThread extends Thread implements ThreadContext {

  /** The runnable instance associated with this thread. */
  private Runnable runnable;

  /** The threadpool instance owning the job. */
  private ThreadPool service;

  /**
   * Takes the job's name as the thread name. The thread runs this one job and then ends; it never
   * returns to the pool.
   */
  public ExtraThread(PendingJob job) {
    super(job.name);
    runnable = job.runnable;
    service = job.service;
  }

  public void run() {
    try {
      runnable.run();
    } catch (Throwable t) {
      // Failures of the job are only logged, so nothing propagates out of the thread.
      Log.error(ThreadPool.DEBUG_CAT, t);
    }
  }

  public Runnable getRunnable() {
    return runnable;
  }
}

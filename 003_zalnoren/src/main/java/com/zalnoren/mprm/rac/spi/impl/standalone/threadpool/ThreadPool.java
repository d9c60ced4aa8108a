package com.zalnoren.mprm.rac.spi.impl.standalone.threadpool;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * Basic threadpool implementation.
 */

public class ThreadPool implements ThreadPoolManager, Runnable {

  public static final String DEBUG_CAT = "SYSTEM.THREADPOOL";

  /** The start of the pending jobs queue */
  private PendingJob firstJob;
  /** The end of the pending jobs queue */
  private PendingJob lastJob = null;
  /** Auxiliary flag for disabling this threadpool */
  private boolean active;
  /** The free threads available at the moment */
  private Runner [] runners;

  /** The size of the threadPool */
  private int poolSize;

  /**
   * The job pending till the start of the previous cleanup run
   * in order to determine whether it is still on duty waiting for a thread.
   */
  private PendingJob previousLoopJob;

  public ThreadPool() {
    firstJob = null;

    // The size comes from the system property mprm.thread.pool.size and defaults to 5. With 0
    // there are no runners, and every job waits for the monitor's extra thread.
    poolSize = Integer.getInteger("mprm.thread.pool.size", 5);

    active = true;

    // The monitor starts before the runners exist. Its first check comes a second later.
    Thread cleanupService = new Thread (this, "Thread Pool Monitor");

    cleanupService.setDaemon(true);
    cleanupService.start();

    runners = new Runner[poolSize];

    for(int i = 0; i < runners.length; ++i) {
      runners[i] = new Runner(this, i);
    }
  }

  public void execute (Runnable runnable, String runnableName) {
    PendingJob job = new PendingJob(this, runnable, runnableName);

    addToPendingQueue(job);
  }

  /**
   * The priority is ignored; the job is queued like any other.
   *
   * @see ThreadPoolManager#execute(Runnable, int, String)
   */
  public void execute(Runnable runnable, int priority, String name) {
    execute (runnable, name);
  }

  /**
   * Called by the idle threads; waits till a job is available and removes it
   * from the pending queue.
   *
   * @param runner the calling thread
   *
   */
  public final synchronized PendingJob getNextJob (Runner runner, PendingJob previous) {
    PendingJob result = null;

    // Waits in 500 ms slices, so the idle name is reapplied and the active flag rechecked even
    // without a notify.
    while (firstJob == null && active) {
      runner.setIdleName();
      try {
        wait (500);
      } catch (Exception exc) {
      }
    }

    // if the thread pool has been shutdown
    if (!active) {
      return null;
    }

    // FIFO: the head is taken. lastJob is cleared when the queue empties, so the next add starts a
    // new queue.
    result = firstJob;
    firstJob = result.next;

    if (firstJob == null) {
      lastJob = null;
    }

    return result;
  }

  /**
   * Places the provided new job in the pending queue. This method ensures job queue modifications consistency in this multi
   * threaded environment under fixed-size thread pool.
   *
   * @param job the job to be added
   */
  protected final synchronized void addToPendingQueue(PendingJob job) {
    if (lastJob == null) {
      lastJob = job;
      firstJob = job;

      // Only the change from an empty to a non-empty queue notifies. Busy runners pick up further
      // jobs when they next call getNextJob.
      notify();
    } else {
      lastJob.next = job;
      lastJob = job;
    }
  }

  /**
   * Cleanup service ensuring no task remains pending unprocessed
   * for too long. If the first pending job is still waiting at the next
   * check, it is removed from the queue and run on a new temporary thread.
   */
    public void run() {
    while (true) {
      try {
        Thread.sleep(1000);
      } catch (Exception exc) {
      }

      synchronized (this) {
        if (!active) {
          break;
        }

        if (firstJob == null) {
          previousLoopJob = null;
        } else {
          // Compared by identity. A head seen at two consecutive checks has waited at least one
          // second and at most about two, so it goes to an extra thread.
          if (firstJob == previousLoopJob) {

            Log.warning(DEBUG_CAT, "Starting extra thread for job: " + firstJob);

            // removes the first job
            PendingJob job = firstJob;

            // The job leaves the queue before the extra thread starts, so no runner can also take
            // it. The extra thread is created here by the daemon monitor and so inherits daemon
            // status.
            firstJob = job.next;

            if (firstJob == null) {
              lastJob = null;
            }

            // wake up a waiting runner
            notify();

            // and start an extra thread that will execute the job
            new ExtraThread(job).start();
          } else {
            previousLoopJob = firstJob;
          }
        }
      }
    }

    // release resources
    this.previousLoopJob = null;
  }

  public void reset () {
  }
}

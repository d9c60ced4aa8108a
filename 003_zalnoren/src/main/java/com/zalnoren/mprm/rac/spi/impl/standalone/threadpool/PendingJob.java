package com.zalnoren.mprm.rac.spi.impl.standalone.threadpool;

/**
 * Generic data storage class in which job details are stored until they are on duty for
 * running.
 */
public class PendingJob {
  /** The instance of the current threadpool owning the job */
  ThreadPool service;
  /** The target runnable */
  Runnable runnable;
  /** The thread name. Will be used at the runner if a thread has been allocated to this job */
  String name;
  /** The next job in the job queue */
  PendingJob next;

  /**
   * Instantiates a PendingJob object.
   *
   * @param service the instance of the current threadpool owning the job
   * @param runnable the target runnable
   * @param name the thread name. Will be used at the runnable if a thread is allocated to this job
   */
  public PendingJob (ThreadPool service, Runnable runnable, String name) {
    // next starts null. The job becomes the queue tail once it is added.
    this.service = service;
    this.runnable = runnable;
    this.name = name;
  }

  public String toString() {
    // The identity hash tells apart jobs that share a name and runnable, for example in the
    // monitor's warning.
    return " Name: " + name + " Runnable: " + runnable + " this: " + System.identityHashCode(this);
  }
}

package com.zalnoren.mprm.util.tc;

/**
 * A context object bound to the current thread, so that code deeper in the call (such as the
 * connection factories) can read the parameters of the call that opened the connection.
 */
public class ThreadContext {

  private static final ThreadLocal context = new ThreadLocal();

  /**
   * @return the object set on this thread, or null
   */
  public static Object getContext() {
    return context.get();
  }

  /**
   * Binds the object to the current thread; null removes the binding.
   */
  public static void setContext(Object ctx) {
    if (ctx == null) {
      context.remove();
    } else {
      context.set(ctx);
    }
  }
}

package com.google.pinky;

/** 
 * You implement an interface.  Pinky lets you set it to run your code how you
 * want and to report on its status/health.
 */
public interface ServiceHandler {
  /**
   * The module you wrap is presently running, it should, in a non-blocking
   * manner, begin shutting down its scheduled tasks and stop itself.
   */
  void shutdown();
  
  /**
   * @return The current status of the process.
   */
  String getStatus();
 
  /**
   * Using your own logic implement Drain Mode support.
   * 
   * @param drainMode If the process should be in drain mode.
   */
  void setDrainMode(boolean drainMode);
  
  /**
   * Implementors will provide the name of their service.
   * 
   * @return The default human-readable name of the module in whatever way 
   * presentable to the savvy users of ServiceApi most comfortable with 
   * CamelCase.
   */
  String getName();
  
  /**
   * @return A handler for Throwables uncaught by the server thread.  Best
   * practices for exception handling indicate that you should handle
   * Throwables at the highest level.  This handler allows you to do so.
   */
  Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
  
  /**
   * Return an HTTP or other errno (when logically applicable) associated with
   * the type of error
   */
  long getErrno();
}

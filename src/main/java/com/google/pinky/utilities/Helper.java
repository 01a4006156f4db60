package com.google.pinky.utilities;

/**
 * Small helpers shared by the ServiceApi classes.
 */
public final class Helper {
  /**
   * Throwing here also blocks instantiation through reflection, not only from outside code.
   */
  private Helper() throws AssertionError {
    throw new AssertionError("Helper should never be instantiated.");
  }

  /**
   * @return The current time in milliseconds.
   */
  public static long getCurrentTimeInMilliseconds() {
    return System.currentTimeMillis();
  }
}

package com.google.pinky.utilities;

/**
 * Thrown from the server thread when the Jetty server fails to start or run.
 */
public final class ServiceApiServerException extends RuntimeException {
  /**
   * @param cause The failure of the server.
   */
  public ServiceApiServerException(Throwable cause) {
    // Unchecked, so it can escape a thread's run method, which declares no checked exceptions.
    super(cause);
  }
}

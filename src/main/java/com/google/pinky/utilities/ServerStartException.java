package com.google.pinky.utilities;

/**
 * Thrown when the ServiceApi server could not be started.
 */
public class ServerStartException extends Exception {
  /**
   * NoServiceHandlerSetException has no constructor of its own and relies on this one.
   */
  public ServerStartException() {
    super();
  }

  /**
   * @param cause What kept the server from starting.
   */
  public ServerStartException(Throwable cause) {
    super(cause);
  }
}

/*
 * Starts the service API server with a demonstration handler. main builds an
 * ExampleServiceHandler, passes the command-line arguments to ServiceApiStarter, sets the handler
 * and starts the server. Invalid arguments or a failed server start print a message and exit with
 * status 1. The nested handler logs every call to standard output and returns fixed values.
 */
package com.google.pinky;

import com.google.pinky.utilities.ServerStartException;

public class ExampleServer {
  private ExampleServer() throws AssertionError {
    throw new AssertionError("ExampleServer should not be instantiated.");
  }
  
  public static void main(String[] arguments) {
    ServiceHandler serviceHandler = new ExampleServiceHandler();
    
    try {
      // A missing port throws IllegalArgumentException, and a non-numeric port throws
      // NumberFormatException, a subclass of it, so both reach the first catch.
      ServiceApiStarter serviceApiStarter = new ServiceApiStarter(arguments);
      // The handler must be set before start(), which rejects a null handler.
      serviceApiStarter.setServiceHandler(serviceHandler);
      // start() returns once the server thread has tried to start. That non-daemon thread then
      // blocks in join and keeps the process running after main returns.
      serviceApiStarter.start();
    } catch(IllegalArgumentException e) {
      System.out.println("${0} --serviceApiPort ${PORT}");
      System.out.println("The parameters operating provided were invalid:");
      e.printStackTrace();
      System.exit(1);
    } catch(ServerStartException e) {
      System.out.println("There was an error starting the server:");
      e.printStackTrace();
      System.exit(1);
    }
  }
  
  final public static class ExampleServiceHandler implements ServiceHandler {
    public void setDrainMode(boolean drainMode) {
      System.out.println("ExampleServiceHandler#setDrainMode(" + drainMode + ")");
    }
    
    public void shutdown() {
      System.out.println("ExampleServiceHandler#shutdown()");
    }
    
    public String getStatus() {
      System.out.println("ExampleServiceHandler#getStatus()");
      // This string is served as the "error" field of the entry's JSON content.
      return "Alles klar, Herr Kommissar.";
    }
    
    public long getErrno() {
      System.out.println("ExampleServiceHandler#getErrno()");
      return 0;
    }
    
    public String getName() {
      System.out.println("ExampleServiceHandler#getName()");
      return "A ServiceApi";
    }
    
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
      System.out.println("ExampleServiceHandler#getUncaughtExceptionHandler()");
      // Returning null makes ServiceApiStarter install a default handler that prints the stack
      // trace.
      return null;
    }
  }
}

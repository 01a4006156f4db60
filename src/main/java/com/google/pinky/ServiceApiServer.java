package com.google.pinky;

import com.google.pinky.utilities.ServiceApiServerException;

import java.util.concurrent.CountDownLatch;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * Runs the Jetty server hosting the ServiceApi servlet on its own thread.  The
 * thread is started on construction, which waits until the server has started
 * and throws its failure to start.
 */
public final class ServiceApiServer extends Thread {
  private ServiceApiServlet serviceApiServlet;
  private int port;
  private final CountDownLatch startAttempted = new CountDownLatch(1);
  private ServiceApiServerException startException;
  
  /**
   * @param serviceApiServlet The serviceApiServlet to use.
   * @param port The port to start the server on.
   */
  public ServiceApiServer(ServiceApiServlet serviceApiServlet, int port) {
    this.serviceApiServlet = serviceApiServlet;
    this.port = port;
    // The constructor blocks until run has tried server.start. It then rethrows any start failure
    // on the caller's thread.
    start();
    try {
      startAttempted.await();
    } catch(InterruptedException e) {
      throw new ServiceApiServerException(e);
    }
    if(startException != null) {
      throw startException;
    }
  }

  public void run() {
    Server server = new Server(port);
    Context context = new Context(server, "/", Context.SESSIONS);
    ServletHolder servletHolder = new ServletHolder(serviceApiServlet);
    context.addServlet(servletHolder, "/*");
    context.addFilter(MethodOverrideServletFilter.class, "/*", Handler.DEFAULT);
    try {
      server.start();
    } catch(Exception e) {
      startException = new ServiceApiServerException(e);
      return;
    } finally {
      // Counted down in finally, so the constructor is released on both success and failure.
      // startException is written before countDown, and the latch makes that write visible to the
      // waiting constructor.
      startAttempted.countDown();
    }
    
    try {
      // After a successful start, the thread stays alive until Jetty stops.
      server.join();
    } catch(InterruptedException e) {
      throw new ServiceApiServerException(e);
    }
  }
}

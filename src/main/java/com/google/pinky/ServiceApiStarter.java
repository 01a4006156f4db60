package com.google.pinky;

import com.google.pinky.utilities.Helper;
import com.google.pinky.utilities.NoServiceHandlerSetException;
import com.google.pinky.utilities.ServerStartException;
import com.google.pinky.utilities.ServiceApiServerException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Contains functionality to start the object graph relevant to starting the
 * server defined by the instance's configuration.  
 */
public final class ServiceApiStarter {
  private int port;
  protected CommandLine commandLine;
  private static String SERVICE_API_PORT_ARGUMENT = "serviceApiPort";
  private ServiceHandler serviceHandler;

  public ServiceApiStarter(String[] arguments) {
    // Parsing happens in the constructor, so a missing or non-numeric port fails before a handler
    // can be set.
    processCommandLine(arguments);
  }
  
  @SuppressWarnings("static-access")
  public void start() throws ServerStartException, NoServiceHandlerSetException {
    // setServiceHandler must be called before start.
    if(serviceHandler == null) {
      throw new NoServiceHandlerSetException();
    }
    
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = serviceHandler.getUncaughtExceptionHandler();
    if(uncaughtExceptionHandler == null) {
      // If Pinky is supposed to do some more cleanup on the way out, we can pre-empt how
      // it handles uncaught errors on a code-by-code basis.
      class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread t, Throwable e) {
          e.printStackTrace();
        }
      }
      uncaughtExceptionHandler = new DefaultUncaughtExceptionHandler();
    }

    // The timestamps are set before enabling. setEnabled(true), changing from the initial false,
    // never calls the handler.
    ServiceApi serviceApi = new ServiceApi(serviceHandler);
    serviceApi.refreshFeedLastUpdated();
    serviceApi.setStartTime(Helper.getCurrentTimeInMilliseconds());
    serviceApi.setEnabled(true);
    
    try {
      ServiceApiFeedAdapter serviceApiFeedAdapter = new ServiceApiFeedAdapter(port, serviceApi);
      ServiceApiServlet serviceApiServlet = new ServiceApiServlet(serviceApiFeedAdapter);
      ServiceApiServer serviceApiServer = new ServiceApiServer(serviceApiServlet, port);
      // Set after the constructor has returned, so it covers only throwables that escape run after
      // a successful start, such as one from join.
      serviceApiServer.setUncaughtExceptionHandler(uncaughtExceptionHandler);
    } catch(ServiceApiServerException exception) {
      throw new ServerStartException(exception);
    }
  }

  /*
   * For the sake of simplicity, only the serviceApiPort option is interpreted.
   */
  private final void processCommandLine(String[] arguments) throws IllegalArgumentException, IllegalStateException {
    CommandLineParser commandLineParser = new GnuParser();
    Options options = new Options();
    
    options.addOption(new Option(SERVICE_API_PORT_ARGUMENT, true, "defines the port on which service API requests should be expected"));
    
    try {
      // The true argument stops parsing at the first unrecognised token. Extra arguments meant for
      // the wrapped service are then kept unparsed instead of causing a failure.
      commandLine = commandLineParser.parse(options, arguments, true);
    }  catch (ParseException parseException) {
      throw new IllegalArgumentException(parseException);
    }
   
    // Pinky resolves its port from the command line argument.
    String userPort = commandLine.getOptionValue(SERVICE_API_PORT_ARGUMENT);
    if(userPort == null) {
      throw new IllegalArgumentException("A port value must be provided.");
    }
    // NumberFormatException from parseInt is itself an IllegalArgumentException, so callers catch
    // both failure kinds in one place.
    port = Integer.parseInt(userPort);
  }

  /**
   * Sets the ServiceHandler which maintains module state.
   * 
   * @param serviceHandler A ServiceHandler.
   */
  public void setServiceHandler(ServiceHandler serviceHandler) {
    this.serviceHandler = serviceHandler;
  }
}

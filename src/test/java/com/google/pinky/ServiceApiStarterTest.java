/*
 * Checks that ServiceApiStarter refuses to run: the constructor throws IllegalArgumentException
 * without --serviceApiPort, start throws NoServiceHandlerSetException without a handler, and start
 * throws ServerStartException on a port already in use.
 */
package com.google.pinky;

import com.google.pinky.utilities.NoServiceHandlerSetException;
import com.google.pinky.utilities.ServerStartException;

import java.net.ServerSocket;

import org.junit.Test;

public class ServiceApiStarterTest {
  @Test(expected = IllegalArgumentException.class)
  public void argumentsWithoutAPortAreRefused() {
    new ServiceApiStarter(new String[]{"--somethingElse", "1"});
  }

  @Test(expected = NoServiceHandlerSetException.class)
  public void startingWithoutAServiceHandlerIsRefused() throws Exception {
    new ServiceApiStarter(new String[]{"--serviceApiPort", "1"}).start();
  }

  @Test(expected = ServerStartException.class)
  public void aPortAlreadyInUseFailsTheStart() throws Exception {
    // The socket stays open during start, so the port is still taken.
    try(ServerSocket taken = new ServerSocket(0)) {
      ServiceApiStarter starter = new ServiceApiStarter(new String[]{"--serviceApiPort", String.valueOf(taken.getLocalPort())});
      starter.setServiceHandler(new ServiceApiFeedTest.RecordingServiceHandler());
      starter.start();
    }
  }
}

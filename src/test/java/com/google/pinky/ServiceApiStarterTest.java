package com.google.pinky;

import com.google.pinky.utilities.NoServiceHandlerSetException;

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
}

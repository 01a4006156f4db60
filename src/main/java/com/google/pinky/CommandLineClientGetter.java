/*
 * Fetches a URL with an Abdera client and echoes the response body, line by line, to standard
 * output. getInputStreamForURL performs a GET and returns the body stream only when the response
 * type is SUCCESS, and null otherwise. main requires exactly one argument and calls it. It exits
 * with status 1 on bad usage, a failed GET or a read error, and with 0 once every line is printed.
 */
package com.google.pinky;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.abdera.Abdera;
import org.apache.abdera.protocol.Response;
import org.apache.abdera.protocol.client.AbderaClient;
import org.apache.abdera.protocol.client.ClientResponse;

public class CommandLineClientGetter {
  private CommandLineClientGetter() throws AssertionError {
    throw new AssertionError("CommandLineClientGetter should never be instantiated.");
  }
  
  public static InputStream getInputStreamForURL(String url) {
    Abdera abderaInstance = new Abdera();
    AbderaClient abderaClient = new AbderaClient(abderaInstance);
    
    ClientResponse response = abderaClient.get(url);
    // A non-SUCCESS response, such as a client or server error, gives null rather than an
    // exception, so callers must check for null.
    if(response.getType() == Response.ResponseType.SUCCESS) {
      try {
        return response.getInputStream();
      } catch(IOException ex) {
        return null;
      }
    } else {
      return null;
    }
  }
  
  @SuppressWarnings("unused")
  public static void main(String[] args) {
    if(args.length != 1) {
      System.out.println("A URI must be provided to perform a GET.");
      System.exit(1);
    }
    
    InputStream is = getInputStreamForURL(args[0]);
    // Null here covers both an unsuccessful response and an IOException while opening the body.
    if(is == null) {
      System.out.println("The GET did not succeed.");
      System.exit(1);
    }
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(isr);
    try {
      // readLine strips line terminators, and println adds the platform separator back.
      for(String content = br.readLine(); content != null; content = br.readLine()) {
        System.out.println(content);
      }
    } catch(IOException ex) {
      System.out.println("Anomalous reading.");
      System.exit(1);
    }
    
    System.exit(0);
  }
}

/*
 * Replaces the content of an Atom entry at a URI with the text of a local file. main opens the
 * file, then GETs the existing entry through getEntry and sets the file's text as that entry's
 * content. It PUTs the entry back to the same URI and GETs it once more to print the server's
 * result. getEntry returns the parsed root entry only when the status text is exactly "OK", and
 * null otherwise.
 */
package com.google.pinky;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.protocol.client.AbderaClient;
import org.apache.abdera.protocol.client.ClientResponse;

public class CommandLineClientPutter {
  private CommandLineClientPutter() throws AssertionError {
    throw new AssertionError("CommandLineClientPutter should never be instantiated.");
  }
  
  private static Entry getEntry(String uri) {
    Abdera abdera = new Abdera();
    AbderaClient abderaClient = new AbderaClient(abdera);
    ClientResponse response = abderaClient.get(uri);
    System.out.println("HTTP return value for GET: " + response.getStatusText());
    // Success is judged by the reason phrase equalling "OK" exactly, not by the numeric status
    // code.
    if(response.getStatusText().equals("OK")) {
      Document<Entry> document = response.getDocument();
      return document.getRoot();
    } else {
      System.out.println("Something doesn't seem right.");
      return null;
    }
  }

  @SuppressWarnings("unused")
  public static void main(String[] args) {
    if(args.length != 2) {
      System.out.println("$0 ${URI_TO_PUT} ${FILE_TO_PUT}");
      System.exit(1);
    }
    
    Abdera abdera = new Abdera();
    AbderaClient abderaClient = new AbderaClient(abdera);
    
    FileInputStream fis;
    try {
      // The file is opened before any network call, so a missing file ends main with a plain
      // return and no GET is sent.
      fis = new FileInputStream(args[1]);
    } catch(FileNotFoundException ex) {
      System.out.println("The specified file could not be loaded.");
      return;
    }
    
    Entry entry = getEntry(args[0]);
    if(entry == null) {
      System.exit(1);
    }
    System.out.println("Content from GET: " + entry);
    
    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
    StringBuilder buffer = new StringBuilder();
    try {
      String line;
      while( (line = in.readLine() ) != null) {
        // Nothing is appended between lines, so a file holding "a", newline, "b" becomes the
        // single string "ab".
        buffer.append(line);
      }
    } catch(IOException ex) {
      // After a read error the stack trace is printed and the PUT still goes ahead with whatever
      // text was read so far.
      ex.printStackTrace();
    }
    
    entry.setContent(buffer.toString());
    System.out.println("To-be-uploaded content: " + entry.toString());
    
    // The second parameter takes an entry which is an Atom entry.  getDocument
    // just returns an Atom document, so we have to fetch the entry from it.
    ClientResponse response = abderaClient.put(args[0], entry);
    System.out.println("HTTP return value for PUT: " + response.getStatus());
    System.out.println("Human-readable return value for PUT: " + response.getStatusText());
    // This fetches the entry again to show the server's state after the PUT, and prints null if
    // that GET does not return "OK".
    System.out.println("Content post-PUT: " + getEntry(args[0]));
  }
}

/*
 * Starts one server for the whole class on a free port with a recording handler, then drives the
 * service feed over HTTP with an Abdera client and through the command-line getter and putter. All
 * tests share that server and handler, so their state carries from one test to the next, and tests
 * run in no set order. Each test therefore reads the current state before relying on it, and the
 * putter test ends by enabling the service again.
 */
package com.google.pinky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.protocol.client.AbderaClient;
import org.apache.abdera.protocol.client.ClientResponse;
import org.apache.abdera.protocol.client.RequestOptions;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the feed through the server as ServiceApiStarter starts it.
 */
public class ServiceApiFeedTest {
  private static final RecordingServiceHandler handler = new RecordingServiceHandler();
  private static final Abdera abdera = new Abdera();
  private static final AbderaClient client = new AbderaClient(abdera);
  private static String collectionUri, entryUri;

  @BeforeClass
  public static void startServer() throws Exception {
    int port;
    // Binding port 0 lets the system choose a free port; the socket is closed before the start so
    // the server can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    ServiceApiStarter starter = new ServiceApiStarter(new String[]{"--serviceApiPort", String.valueOf(port)});
    // The handler must be set before start, which otherwise throws NoServiceHandlerSetException.
    starter.setServiceHandler(handler);
    starter.start();
    collectionUri = "http://localhost:" + port + "/services";
    entryUri = collectionUri + "/service";
  }

  @Test
  public void theFeedAndItsEntryServeTheState() throws Exception {
    ClientResponse response = client.get(collectionUri);
    Document<Feed> feed = response.getDocument();
    assertEquals("ServiceApi Statuses", feed.getRoot().getTitle());
    assertEquals(1, feed.getRoot().getEntries().size());
    response.release();

    // Fetching through the getter's stream helper checks that path as well as the Abdera client.
    Document<Entry> entry = abdera.getParser().parse(CommandLineClientGetter.getInputStreamForURL(entryUri));
    JSONObject state = new JSONObject(entry.getRoot().getContent());
    assertEquals("test service", state.getString("name"));
    assertEquals("all well", state.getString("error"));
    // The 7 and the two strings above come straight from RecordingServiceHandler.
    assertEquals(7, state.getLong("errno"));
    assertTrue(state.getLong("startTime") > 0);
    assertTrue(state.getLong("lastUpdate") >= state.getLong("startTime"));
    assertTrue(state.getBoolean("enabled"));
    assertTrue(state.has("drainMode"));
  }

  @Test
  public void thePutterUpdatesTheServiceAndADisableShutsItDownOnce() throws Exception {
    putWithPutter("{\"enabled\": true, \"drainMode\": true}");
    assertTrue(state().getBoolean("drainMode"));
    assertEquals(Boolean.TRUE, handler.drainMode);

    // The count is read first because the handler is shared, so only the change is checked.
    int shutdowns = handler.shutdowns.get();
    putWithPutter("{\"enabled\": false, \"drainMode\": false}");
    // The same disable is sent twice; the check below expects a single shutdown, so an already
    // disabled service is not shut down again.
    putWithPutter("{\"enabled\": false, \"drainMode\": false}");
    assertFalse(state().getBoolean("enabled"));
    assertEquals(Boolean.FALSE, handler.drainMode);
    assertEquals(shutdowns + 1, handler.shutdowns.get());

    // Enabling again leaves the shared state as the other tests expect it.
    putWithPutter("{\"enabled\": true, \"drainMode\": false}");
    assertTrue(state().getBoolean("enabled"));
  }

  @Test
  public void aPostWithTheOverrideHeaderActsAsAPut() throws Exception {
    // Flipping the current value makes the change visible whatever an earlier test left behind.
    boolean drainMode = !state().getBoolean("drainMode");
    RequestOptions options = client.getDefaultRequestOptions();
    // The header makes the server treat this POST as a PUT, which answers 204.
    options.setHeader(MethodOverridableRequest.X_HTTP_METHOD_OVERRIDE, "PUT");
    assertStatus(204, client.post(entryUri, entryHolding("{\"enabled\": true, \"drainMode\": " + drainMode + "}"), options));
    assertEquals(drainMode, state().getBoolean("drainMode"));
  }

  @Test
  public void postDeleteAndContentThatIsNotJsonAreRefused() throws Exception {
    JSONObject before = state();
    // POST on the collection and DELETE on the entry expect 502, content that is not JSON expects
    // 500, and none of them may change enabled or drainMode.
    assertStatus(502, client.post(collectionUri, entryHolding("{\"enabled\": false, \"drainMode\": false}")));
    assertStatus(502, client.delete(entryUri));
    assertStatus(500, client.put(entryUri, entryHolding("not JSON")));
    JSONObject after = state();
    assertEquals(before.getBoolean("enabled"), after.getBoolean("enabled"));
    assertEquals(before.getBoolean("drainMode"), after.getBoolean("drainMode"));
  }

  @Test
  public void theClientsReportAGetThatFailsWithoutCrashing() throws Exception {
    String missingUri = collectionUri.replace("/services", "/missing");
    assertFailsWithMessage("The GET did not succeed.", CommandLineClientGetter.class, missingUri);
    assertFailsWithMessage("Something doesn't seem right.", CommandLineClientPutter.class, missingUri, "pom.xml");
  }

  /**
   * The JSON goes to a temporary file, removed when the JVM exits, and the putter's main runs in
   * this JVM.
   */
  private static void putWithPutter(String json) throws IOException {
    File file = File.createTempFile("state", ".json");
    file.deleteOnExit();
    try(FileWriter writer = new FileWriter(file)) {
      writer.write(json);
    }
    CommandLineClientPutter.main(new String[]{entryUri, file.getPath()});
  }

  /**
   * Runs the client in a new JVM with this JVM's java and classpath, stderr merged into stdout.
   * All output is read before waitFor so a full pipe cannot block the child. It must exit with 1
   * and print the message with no exception text; the output is the failure message.
   */
  private static void assertFailsWithMessage(String message, Class<?> client, String... arguments) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), client.getName()));
    command.addAll(Arrays.asList(arguments));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(output, 1, process.waitFor());
    assertTrue(output, output.contains(message) && !output.contains("Exception"));
  }

  /**
   * Cloning the fetched entry keeps its other elements, so only the content changes, and the clone
   * is taken before the response is released.
   */
  private static Entry entryHolding(String content) {
    ClientResponse response = client.get(entryUri);
    Document<Entry> document = response.getDocument();
    Entry entry = (Entry) document.getRoot().clone();
    response.release();
    entry.setContent(content);
    return entry;
  }

  private static JSONObject state() {
    ClientResponse response = client.get(entryUri);
    Document<Entry> document = response.getDocument();
    JSONObject state = new JSONObject(document.getRoot().getContent());
    response.release();
    return state;
  }

  /**
   * The response is released after its status is checked.
   */
  private static void assertStatus(int status, ClientResponse response) {
    assertEquals(status, response.getStatus());
    response.release();
  }

  /**
   * The server's threads call these methods while the test thread reads the fields, so they are
   * atomic and volatile; drainMode stays null until the first call.
   */
  static final class RecordingServiceHandler implements ServiceHandler {
    final AtomicInteger shutdowns = new AtomicInteger();
    volatile Boolean drainMode;

    public void shutdown() {
      shutdowns.incrementAndGet();
    }

    public String getStatus() {
      return "all well";
    }

    public void setDrainMode(boolean drainMode) {
      this.drainMode = drainMode;
    }

    public String getName() {
      return "test service";
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
      return null;
    }

    public long getErrno() {
      return 7;
    }
  }
}

package com.google.pinky;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.abdera.i18n.iri.IRI;
import org.apache.abdera.model.Content;
import org.apache.abdera.model.Person;
import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.context.ResponseContextException;
import org.apache.abdera.protocol.server.impl.AbstractEntityCollectionAdapter;
import org.json.JSONException;

/**
 * When instantiated, this class will serve as a series of adapters for the
 * ServiceApi feed.  This feed represents the state of the single ServiceApi.
 */
public final class ServiceApiFeedAdapter extends AbstractEntityCollectionAdapter<ServiceApi> {
  /*
   * Static data
   */
  static final String PINKY_AUTHOR = "ServiceApi Management Service";
  static final String PLURAL_RESOURCE_BASE = "/services";
  static final String SERVICE_NAME = "service";
  static final String SERVICE_RESOURCE = "/" + SERVICE_NAME;
  static final String SERVICE_TAG_URI_PARTIAL = "tag:service-api.example,2008-07";
  static final String SERVICE_TITLE = "ServiceApi Statuses";
  
  /**
   * The port the server listens on.
   */
  private int port;
  
  /**
   * A handle to a singular ServiceApi
   */
  ServiceApi serviceApi;

  /**
   * Constructor.
   * 
   * @param port The port to run the server on.
   * @param serviceApi The lone object used to track state.
   */
  public ServiceApiFeedAdapter(int port, ServiceApi serviceApi) {
    this.port = port;
    this.serviceApi = serviceApi;
    // The href is "services", the base without its leading slash.
    setHref(PLURAL_RESOURCE_BASE.substring(1));
  }
  
  /**
   * Deleting entries is not supported.
   */
  @Override
  public void deleteEntry(String resourceName, RequestContext context) throws ResponseContextException {
    // Always refuses with status 502, so a delete never reaches the ServiceApi.
    throw new ResponseContextException(502);
  }

  /**
   * Generate a list of Authors
   * 
   * @return A list holding the single ServiceApi author.
   */
  @SuppressWarnings("unchecked")
  public List<Person> getAuthors(ServiceApi serviceApi, RequestContext request) {
    // A new author is built for each request from that request's Abdera factory. The entry
    // argument is not used.
    Person author = request.getAbdera().getFactory().newAuthor();
    author.setName(PINKY_AUTHOR);
    return Arrays.asList(author);
  }
  
  /**
   * Content is the JSON serialization of the ServiceApi.
   * 
   * @param serviceApi The entry we're getting the content for.
   * @param request Information about the request coming in.
   */
  public Object getContent(ServiceApi serviceApi, RequestContext request) throws ResponseContextException {
    // The JSON is sent as plain text content. Any RuntimeException from toJSON, including a
    // wrapped JSONException, becomes a 500 response.
    Content content = request.getAbdera().getFactory().newContent(Content.Type.TEXT);
    try {
      content.setText(serviceApi.toJSON());
    } catch(RuntimeException e) {
      throw new ResponseContextException(500);
    }
    
    return content;
  }

  /**
   * Get all the pinkies.
   * 
   * The request parameter might want a better name.
   */
  public Iterable<ServiceApi> getEntries(RequestContext request) {
    // The feed always holds exactly the one ServiceApi given to the constructor.
    return Arrays.asList(serviceApi);
  }

  /**
   * There is only one entry, so the resource name is ignored.
   */
  @Override
  public ServiceApi getEntry(String resourceName, RequestContext context) {
    // Every resource name resolves to the single ServiceApi.
    return serviceApi;
  }

  /**
   * Return the entry's Id, a locator unique to this machine.  There will not
   * be a random value as this can not change.
   */
  @Override
  public String getId(ServiceApi serviceApi) {
    return "http://localhost:" + port + PLURAL_RESOURCE_BASE + SERVICE_RESOURCE;
  }

  /**
   * Get the name for a Pinky: every entry has the same name.
   */
  @Override
  public String getName(ServiceApi serviceApi) {
    return SERVICE_NAME;
  }

  /**
   * The entry title is the name of the service.
   */
  @Override
  public String getTitle(ServiceApi serviceApi) {
    return serviceApi.getName();
  }

  /**
   * Return the "last updated" time for the entry.
   */
  @Override
  public Date getUpdated(ServiceApi serviceApi) {
    return serviceApi.getLastUpdatedAsDate();
  }
  
  /**
   * We won't support POST in the POC.
   */
  @Override
  public ServiceApi postEntry(String title, IRI id, String summary, Date updated, List<Person> authors, Content content, RequestContext request) throws ResponseContextException {
    System.out.println("#postEntry");
    throw new ResponseContextException(502);
  }

  /**
   * Updates the ServiceApi from the JSON held in the entry content.
   */
  @Override
  public void putEntry(ServiceApi pinkyToMutate, String title, Date lastUpdate, List<Person> authors, String summary, Content content, RequestContext request) throws ResponseContextException {
    // Title, lastUpdate, authors and summary from the request are ignored; only the content JSON
    // is applied. A JSON error becomes a 500. Exceptions thrown by the handler during shutdown or
    // setDrainMode propagate unchanged.
    try {
      pinkyToMutate.updateFromJSON(content.getValue());
    } catch(JSONException ex) {
      throw new ResponseContextException(500);
    }
  }
  
  /**
   * @return The fixed author of the feed.
   */
  public String getAuthor(RequestContext request) {
    return PINKY_AUTHOR;
  }
  
  /**
   * @return The feed's id: a tag URI built from the port.
   */
  public String getId(RequestContext request) {
    // The tag prefix followed by a colon and the port, so feeds on different ports get different
    // ids.
    return SERVICE_TAG_URI_PARTIAL + ":" + port;
  }
  
  /**
   * @return The fixed title of the feed.
   */
  public String getTitle(RequestContext request) {
    return SERVICE_TITLE;
  }
}

package com.google.pinky;

import com.google.pinky.utilities.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Pinky manages the state of some code as reported to the ServiceApi system.  
 * A Pinky takes the place of an object-oriented wrapper around C-style things 
 * we use to fork children, check on them, etc.
 * 
 * Pinky should be accessed in a threadsafe manner.
 */
public final class ServiceApi {
  /**
   * The number of times a Pinky has been constructed.
   */
  private static final AtomicInteger ID_INCREMENTER = new AtomicInteger();
  static final String SERIALIZED_NAME = "name";
  static final String SERIALIZED_ENABLED = "enabled";
  static final String SERIALIZED_DRAIN_MODE = "drainMode";
  static final String SERIALIZED_START_TIME = "startTime";
  static final String SERIALIZED_LAST_UPDATE = "lastUpdate";
  static final String SERIALIZED_ERRNO = "errno";
  static final String SERIALIZED_ERROR = "error";
  
  
  /**
   * This number is intended to be used in the {id} placeholder in the URI
   * https://{host}/ServiceApi/{name}/status/{id}
   */
  private int id;
  
  /**
   * This is the State of this Pinky.
   */
  private boolean enabled, drainMode;
  
  /**
   * The "start time" of this Pinky.
   */
  private long startTime, lastUpdated;
  
  /**
   * The handler for the service wrapped by this ServiceApi.
   */
  private ServiceHandler serviceHandler;

  /**
   * Constructs a new ServiceApi.
   * 
   * This will generate a sequential ID which the ServiceApi will advertise with
   * when reporting its status.
   */
  public ServiceApi(final ServiceHandler serviceHandler) {
    // The counter is shared by all instances, so IDs follow construction order within the process.
    ID_INCREMENTER.incrementAndGet();
    setId(ID_INCREMENTER.intValue());
    // Initialise the state directly; do not call setEnabled() as state was not
    // processed from JSON and shutdown() logic should not be called.
    enabled = false;
    drainMode = false;
    this.serviceHandler = serviceHandler;
  }

 /**
  * Shuts down the service wrapped by this Pinky and marks the local
  * ServiceApi as enabled == false.
  */
  public void shutdown() {
    // If the service was enabled, setEnabled(false) calls serviceHandler.shutdown() again, so the
    // handler receives two shutdown calls.
    serviceHandler.shutdown();
    setEnabled(false);
    
    return;
  }
  
  /**
   * Converts a Pinky into a JSON string.
   * 
   * @return A JSON string with all of the necessary properties required to 
   * serialize the object for consumption by the ServiceApi's User Interface.
   */
  public String toJSON() throws RuntimeException {
    JSONObject container = new JSONObject();
    
    // Serialising has a side effect: lastUpdated is reset to now before it is written. The
    // lastUpdate value is therefore always the time of serialisation.
    refreshFeedLastUpdated();
    
    try {
      container.put(SERIALIZED_NAME, getName());
      container.put(SERIALIZED_ENABLED, getEnabled());
      container.put(SERIALIZED_DRAIN_MODE, getDrainMode());
      container.put(SERIALIZED_START_TIME, getStartTime());
      container.put(SERIALIZED_LAST_UPDATE, getLastUpdated());
      // The "error" key carries the handler's status. Name, status and errno are read from the
      // handler on every call.
      container.put(SERIALIZED_ERROR, getStatus());
      container.put(SERIALIZED_ERRNO, getErrno());
    } catch(JSONException exception) {
      // JSONException is checked. Wrapping it lets callers skip a throws clause, and the feed
      // adapter turns it into a 500.
      throw new RuntimeException(exception);
    }
    
    return container.toString();
  }
  
  void refreshFeedLastUpdated() {
      lastUpdated = Helper.getCurrentTimeInMilliseconds();
  }
  
  /**
   * Updates the fields of this object to reflect the stored state from another
   * JSON-serialized Pinky.
   * 
   * @param jsonData The JSON data to set on this object.
   * @throws JSONException If there is an issue reepresenting the string as a
   * JSONObject.
   */
  public void updateFromJSON(String jsonData) throws JSONException {
    // Only enabled and drainMode are read; any other keys are ignored. getBoolean throws
    // JSONException when a key is missing or is not a boolean. Because enabled is applied first, a
    // bad drainMode can arrive after a true-to-false change has already shut the service down.
    JSONObject container = new JSONObject(jsonData);
    
    setEnabled(container.getBoolean(SERIALIZED_ENABLED));
    setDrainMode(container.getBoolean(SERIALIZED_DRAIN_MODE));
    
    refreshFeedLastUpdated();
  }
  
  /**
   * Sets the enabled value of this ServiceApi's Pinky to reflect a serialized
   * property.  Calling setEnabled will perform complex process logic which
   * other properties will not.  This includes shutting down the service if the 
   * property changes from true to false.
   * 
   * @param enabled The new state of this ServiceApi's process from its local
   * control system.
   */
  void setEnabled(Boolean enabled) {
    // Shuts down only on a true-to-false change. Setting false again, or setting true, calls
    // nothing on the handler. A null argument throws NullPointerException on unboxing.
    if(this.enabled != enabled && !enabled) {
      serviceHandler.shutdown();
    }
    
    this.enabled = enabled;
  }
  
  /**
   * Sets the drain mode for this process.  Presently we take a naïve approach.
   * 
   * @param drainMode The new drain mode state.
   */
  private void setDrainMode(Boolean drainMode) {
    // Unlike setEnabled, this forwards to the handler on every call, even when the value is
    // unchanged.
    this.drainMode = drainMode;
    serviceHandler.setDrainMode(drainMode);
  }
  
  /**
   * Produces a java.util.Date representing the last time this ServiceApi was 
   * updated.
   * 
   * @return The date when this ServiceApi was last updated.
   */
  public Date getLastUpdatedAsDate() {
    final Calendar calendar = Calendar.getInstance();
    // A Date holds an instant, so the default time zone used by Calendar does not change the
    // result.
    calendar.setTimeInMillis(getLastUpdated());
    return calendar.getTime();
  }
  
  /**
   * The startTime will be local state as it is an indication of the time the
   * ServiceApi started.
   * 
   * @param startTime The timestamp of this.
   */
  void setStartTime(Long startTime) {
    this.startTime = startTime;
  }
  
  /**
   * This process will be local state.
   * 
   * @param id The ID to give to this process.
   */
  private void setId(Integer id) {
    this.id =id;
  }
  
  /**
   * @return The ID for this process.
   */
  public int getId() {
    return id;
  }
  
  /**
   * @return The name of the process as reported by its service handler.
   */
  public String getName() {
    return serviceHandler.getName();
  }
  
  /**
   * @return If the process is meant to be running and thus enabled.
   */
  public boolean getEnabled() {
    return enabled;
  }
  
  /**
   * The drain mode state of the process as it was last set.
   * 
   * @return The drain mode state of the process.
   */
  public boolean getDrainMode() {
    return drainMode;
  }
  
  /**
   * @return The timestamp for when the ServiceApi was started.
   */
  public long getStartTime() {
    return startTime;
  }
  
  /**
   * @return The errno as reported by the service handler.
   */
  public long getErrno() {
    return serviceHandler.getErrno();
  }
  
  /**
   * @return The error or status as reported by the service handler.
   */
  public String getStatus() {
    return serviceHandler.getStatus();
  }
  
  /**
   * Generates a long timestamp for the last update of the ServiceApi.
   * 
   * @return The long timestamp denoting ServiceApi updates.
   */
  public long getLastUpdated() {
    return lastUpdated;
  }
}

package com.google.pinky;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps an HttpServletRequest with X-HTTP-Method-Override functionality.
 */
public final class MethodOverridableRequest extends HttpServletRequestWrapper {
  /**
   * The HTTP header to check for method overrides.
   */
  public static final String X_HTTP_METHOD_OVERRIDE = "X-HTTP-Method-Override";
  
  /**
   * @param request Sets a request to be method overridable.
   */
  public MethodOverridableRequest(HttpServletRequest request) {
    super(request);
  }
  
  /**
   * @return The HTTP verb which is stored in the X-HTTP-Method-Override if that
   * value exists.
   */
  @Override
  public String getMethod() {
    // The header value is returned exactly as sent, with no case normalisation. Only an absent
    // header falls back to the real method, so an empty value becomes the method.
    String overrideMethod = getHeader(X_HTTP_METHOD_OVERRIDE);
    return (overrideMethod == null)
      ? super.getMethod()
      : overrideMethod;
  }
}

package com.google.pinky;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Passes each request on wrapped in a MethodOverridableRequest, so that the
 * X-HTTP-Method-Override header decides the HTTP verb seen by the servlet.
 */
public final class MethodOverrideServletFilter implements Filter {
  public void init(FilterConfig filterConfig) {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The cast assumes every request is HTTP; any other ServletRequest throws ClassCastException.
    // Wrapping before the chain means later filters see the overridden verb too.
    chain.doFilter(new MethodOverridableRequest((HttpServletRequest) request), response);
  }

  public void destroy() {
  }
}

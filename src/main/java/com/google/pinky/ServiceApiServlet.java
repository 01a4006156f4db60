package com.google.pinky;

import org.apache.abdera.protocol.server.CollectionInfo;
import org.apache.abdera.protocol.server.Provider;
import org.apache.abdera.protocol.server.impl.DefaultProvider;
import org.apache.abdera.protocol.server.impl.SimpleWorkspaceInfo;
import org.apache.abdera.protocol.server.servlet.AbderaServlet;

/**
 * Hooks the Provider up to the Servlet used by the server.
 */
public final class ServiceApiServlet extends AbderaServlet {
  private CollectionInfo collectionInfo;
  private SimpleWorkspaceInfo simpleWorkspaceInfo;
  private DefaultProvider defaultProvider;
  
  /**
   * @param collectionInfo The collectionInfo needed to build the servlet.
   */
  public ServiceApiServlet(CollectionInfo collectionInfo) {
    this.collectionInfo = collectionInfo;
    
    simpleWorkspaceInfo = new SimpleWorkspaceInfo();
    simpleWorkspaceInfo.setTitle("Services");
    simpleWorkspaceInfo.addCollection(collectionInfo);
    
    // The provider is rooted at "/", and its one workspace holds the single collection passed in.
    defaultProvider = new DefaultProvider("/");
    defaultProvider.addWorkspace(simpleWorkspaceInfo);
  }
  
  /**
   * Supplies the provider built in the constructor.  Lets Abdera do all the
   * hard work; all that is needed is to lay a foundation and expose the feed
   * over the network.
   */
  @Override
  protected Provider createProvider() {
    // Each call initialises the same provider instance with the servlet's Abdera instance and no
    // properties. It does not build a new provider.
    defaultProvider.init(getAbdera(), null); // intentionally passed in null.
    return defaultProvider;
  }
}

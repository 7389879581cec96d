/*
 * Declares a single accessor for the server's HTTP port number.
 */
package org.jalrenor.app.server;

public interface JFrogServerBootstrap {
  int getHttpPort();
}

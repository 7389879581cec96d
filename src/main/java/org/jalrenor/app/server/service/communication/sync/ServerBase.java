package org.jalrenor.app.server.service.communication.sync;

/**
 * Abstraction for some server to sync with.
 */
public interface ServerBase {
    /**
     * Returns unique ID of this server.
     *
     * @return Unique ID
     */
    String getId();
}

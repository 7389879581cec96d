package org.jalrenor.app.server.service.communication.sync;

/**
 * Response to synchronization request.
 */
public interface SyncResponse {
}

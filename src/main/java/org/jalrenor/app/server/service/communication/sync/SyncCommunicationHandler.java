/*
 * Produces a Retryable yielding R for a given change and target server.
 */
package org.jalrenor.app.server.service.communication.sync;

import org.jalrenor.common.Retryable;

public interface SyncCommunicationHandler<V, R, S extends ServerBase> {
    Retryable<R> getRetryableFunc(V change, S server);
}

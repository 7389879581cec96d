/*
 * Applies an untyped change payload and reports its associated SyncChangeType.
 */
package org.jalrenor.app.server.service.communication.sync;

public interface SyncApplier {

    void applyChange(Object data);

    SyncChangeType getType();
}

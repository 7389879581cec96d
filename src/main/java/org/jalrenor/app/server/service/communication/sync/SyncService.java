package org.jalrenor.app.server.service.communication.sync;

/**
 * RPC service for SyncChange requests, named by SYNC_SERVICE. Incoming changes run locally through
 * onSyncChange.
 */
public interface SyncService extends RpcService<SyncChange> {

    String SYNC_SERVICE = "sync";

    /**
     * Get change from other server and execute it locally.
     *
     * @param change Change to execute
     */
    void onSyncChange(SyncChange change);

    /**
     * Wrapper around {@link SyncService#onSyncChange(SyncChange)} which returns whether the change was successful.
     *
     * @param request Change to execute
     *
     * @return whether the change was successfully executed
     */
    Boolean applyChangeOnServer(SyncChange request);
}

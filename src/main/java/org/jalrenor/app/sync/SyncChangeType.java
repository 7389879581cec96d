/*
 * Names the kinds of change a sync event can carry.
 */
package org.jalrenor.app.sync;

/**
 * Sync change types.
 */
public enum SyncChangeType {
    configurationChange,
    permissionsCacheInvalidate,
    keyAndCertChange
}

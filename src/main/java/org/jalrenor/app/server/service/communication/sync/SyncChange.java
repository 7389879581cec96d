package org.jalrenor.app.server.service.communication.sync;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Container for change propagated from one server to the other.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyncChange {

    private SyncChangeType changeType;
    private long changeTimestamp;
    /**
     * The shape of the payload depends on changeType, so one container can carry every kind of
     * change.
     */
    private Object data;
}

/*
 * Narrows the bus adapter to SyncChange payloads, so each publish returns a success flag keyed by
 * each ServerBase target.
 */
package org.jalrenor.app.server.service.communication.sync.adapter;

import org.jalrenor.app.server.service.communication.BusAdapter;
import org.jalrenor.app.server.service.communication.sync.ServerBase;
import org.jalrenor.app.server.service.communication.sync.SyncChange;

public interface SyncBusAdapter<S extends ServerBase> extends BusAdapter<SyncChange, S> {
}

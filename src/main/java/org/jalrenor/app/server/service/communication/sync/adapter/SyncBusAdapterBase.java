/*
 * Picks the servers that sync publishing targets. A non-empty override list is used as given;
 * otherwise findAllServers supplies the list. Either list is then filtered through validateServer.
 */
package org.jalrenor.app.server.service.communication.sync.adapter;

import java.util.List;
import java.util.stream.Collectors;

import org.jalrenor.app.server.service.communication.BusAdapterBase;
import org.jalrenor.app.server.service.communication.sync.ServerBase;
import org.jalrenor.app.server.service.communication.sync.SyncChange;

public abstract class SyncBusAdapterBase<S extends ServerBase> extends BusAdapterBase<SyncChange, S> {

    @Override
    protected List<S> getValidServerUrls(List<S> serversOverride) {
        List<S> servers = serversOverride;
        // An empty override counts as absent, so passing an empty list still targets every server
        // rather than none.
        if (servers == null || servers.isEmpty()) {
            servers = findAllServers();
        }
        return servers.stream()
                .filter(this::validateServer)
                .collect(Collectors.toList());
    }

    protected abstract boolean validateServer(S server);

    protected abstract List<S> findAllServers();
}

package org.jalrenor.app.server.service.communication;

import java.util.List;
import java.util.Map;

/**
 * Sends one change out to several servers. S identifies a server and is the key of the result map.
 */
public interface BusAdapter<T, S> {
    /**
     * Executes some change on each of the servers with some acceptable response.
     *
     * @param data change to execute
     * @return map of server address and if the change succeeded on this server or not
     */
    Map<S, Boolean> publishChange(T data);

    /**
     * Executes some change on each of requested servers with some acceptable response.
     *
     * @param data change to execute
     * @param serversOverride servers to execute the change on, if null - execute on all servers
     * @return map of server address and if the change succeeded on this server or not
     */
    Map<S, Boolean> publishChange(T data, List<S> serversOverride);
}

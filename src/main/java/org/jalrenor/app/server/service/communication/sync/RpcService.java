package org.jalrenor.app.server.service.communication.sync;

import java.util.List;

/**
 * Defines included RPC services.
 *
 * @param <T> Type of incoming request
 */
public interface RpcService<T> {

    /**
     * Each handler is one RPC exposed by this service.
     */
    List<RpcHandler<T>> handlers();
}

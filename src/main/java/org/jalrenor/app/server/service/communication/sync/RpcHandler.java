/*
 * Immutable value pairing a name and request class with a function that returns a success flag.
 */
package org.jalrenor.app.server.service.communication.sync;

import java.util.function.Function;

import lombok.Value;

@Value
public class RpcHandler<T> {
    Function<T, Boolean> func;
    String name;
    Class<T> requestClass;
}

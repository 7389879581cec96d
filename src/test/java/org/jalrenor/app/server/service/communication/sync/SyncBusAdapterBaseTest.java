/*
 * Drives SyncBusAdapterBase with a fixed server list and fixed behaviour for each server. INVALID
 * fails validation, SKIPPED is filtered out by shouldPublishChange, and DOWN always throws. FLAKY
 * throws twice before succeeding, and CANCELLED returns an already cancelled future. The returned
 * map shows which servers were tried and whether each one ended in success.
 */
package org.jalrenor.app.server.service.communication.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jalrenor.app.server.service.communication.sync.adapter.SyncBusAdapterBase;
import org.junit.jupiter.api.Test;

class SyncBusAdapterBaseTest {
    record Server(String id) implements ServerBase {
        @Override
        public String getId() {
            return id;
        }
    }

    private static final Server UP = new Server("up");
    private static final Server FLAKY = new Server("flaky");
    private static final Server DOWN = new Server("down");
    private static final Server INVALID = new Server("invalid");
    private static final Server SKIPPED = new Server("skipped");
    private static final Server CANCELLED = new Server("cancelled");
    private static final SyncChange CHANGE = new SyncChange(SyncChangeType.configurationChange, 1L, null);

    /**
     * Attempt counters per server; FLAKY's counter shows how many retries happened.
     */
    private final Map<Server, AtomicInteger> calls = new ConcurrentHashMap<>();

    private final SyncBusAdapterBase<Server> adapter = new SyncBusAdapterBase<>() {
        @Override
        protected boolean validateServer(Server server) {
            return server != INVALID;
        }

        @Override
        protected List<Server> findAllServers() {
            return List.of(UP, FLAKY, DOWN, INVALID, SKIPPED);
        }

        @Override
        protected boolean shouldPublishChange(SyncChange data, Server server) {
            return server != SKIPPED;
        }

        @Override
        protected CompletableFuture<Boolean> executeOnServer(SyncChange data, Server server) {
            if (server == CANCELLED) {
                CompletableFuture<Boolean> cancelled = new CompletableFuture<>();
                cancelled.cancel(true);
                return cancelled;
            }
            AtomicInteger count = calls.computeIfAbsent(server, key -> new AtomicInteger());
            // The base's executeOnServer overload retries failures. FLAKY's attempts count 1 and
            // 2, both below 3, so they throw, and the third attempt succeeds; DOWN ends false.
            return executeOnServer(() -> {
                if (server == DOWN || (server == FLAKY && count.incrementAndGet() < 3)) {
                    throw new IOException(server.id() + " is unreachable");
                }
                return true;
            }, () -> true, 10, 2, 40, 2);
        }
    };

    @Test
    void publishesToEveryValidServerAndRetriesTheFailingOnes() {
        // INVALID and SKIPPED are absent from the map rather than false.
        assertEquals(Map.of(UP, true, FLAKY, true, DOWN, false), adapter.publishChange(CHANGE));
        assertEquals(3, calls.get(FLAKY).get());
    }

    @Test
    void publishesToTheValidServersOfTheOverrideList() {
        // Servers in an override list are still validated, so INVALID is dropped.
        assertEquals(Map.of(UP, true), adapter.publishChange(CHANGE, List.of(UP, INVALID)));
        // A cancelled future yields false for that server instead of an exception.
        assertEquals(Map.of(UP, true, CANCELLED, false), adapter.publishChange(CHANGE, List.of(UP, CANCELLED)));
        // An empty override list falls back to findAllServers.
        assertEquals(Map.of(UP, true, FLAKY, true, DOWN, false), adapter.publishChange(CHANGE, List.of()));
    }
}

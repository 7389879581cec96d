/*
 * Sends a change to each server from getValidServerUrls that shouldPublishChange accepts, then
 * reports for each server whether its asynchronous call succeeded. All calls are started before
 * any waiting, and one failure does not stop the others, because the combined wait swallows the
 * CompletionException and each future is checked on its own. Subclasses supply the server list and
 * the call for each server, and may use the retry helper to wrap that call with ExecutionUtils
 * retry options.
 */
package org.jalrenor.app.server.service.communication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.jalrenor.common.ExecutionUtils;
import org.jalrenor.common.Retryable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BusAdapterBase<T, S> implements BusAdapter<T, S> {
    private static final Logger log = LoggerFactory.getLogger(BusAdapterBase.class);

    @Override
    public Map<S, Boolean> publishChange(T data) {
        // A null override is passed straight through, and getValidServerUrls decides what null
        // means.
        return publishChange(data, null);
    }

    @Override
    public Map<S, Boolean> publishChange(T data, List<S> serversOverride) {
        // collect runs every executeOnServer before the join below; for servers A, B and C where B
        // is filtered out, only A and C get futures.
        @SuppressWarnings("unchecked")
        List<Pair<S, ? extends CompletableFuture>> futureResponses = getValidServerUrls(serversOverride).stream()
                .filter(server -> shouldPublishChange(data, server))
                .map(server -> Pair.of(server, executeOnServer(data, server)))
                .collect(Collectors.toList());
        try {
            // join throws CompletionException if any future failed; it is only logged, so results
            // are still gathered for every server.
            CompletableFuture.allOf(futureResponses.stream().map(Pair::getRight).toArray(CompletableFuture[]::new)).join();
        } catch (CompletionException e) {
            log.debug("A server failed", e);
        }
        // toMap throws on duplicate keys, so the server list must hold each server once; if A
        // succeeded and C failed, the result is {A=true, C=false}.
        return futureResponses.stream()
                .map(pair -> Pair.of(pair.getLeft(), isCompletableFutureSuccess(pair.getRight())))
                .collect(Collectors.toMap(Pair::getLeft, Pair::getRight));
    }

    @SuppressWarnings("unchecked")
    private static boolean isCompletableFutureSuccess(CompletableFuture future) {
        // isCancelled is checked first because a cancelled future also reports
        // isCompletedExceptionally; any other done future counts as success.
        if (future.isCancelled()) {
            log.debug("Publish Change cancelled");
            return false;
        } else if (future.isCompletedExceptionally()) {
            // The future has already failed, so this handler runs at once only to log the cause,
            // and its return value is discarded.
            future.exceptionally(throwable -> {
                log.debug("Publish Change completed exceptionally {}", throwable);
                return null;
            });
            return false;
        }
        return true;
    }

    /**
     * Default accepts every server; override to skip some servers for a given change.
     */
    protected boolean shouldPublishChange(T data, S server) {
        return true;
    }

    /**
     * Packs the arguments into RetryOptions and returns the future from ExecutionUtils.retry; the
     * maximum backoff delay is in milliseconds.
     */
    protected CompletableFuture executeOnServer(Retryable<?> funcToRetry, BooleanSupplier shouldRetry, int timeout, int exponentialBackoffMultiplier, int backoffMaxDelayMillis, int numberOfRetries) {
        ExecutionUtils.RetryOptions retryOptions = ExecutionUtils.RetryOptions.builder()
                .timeout(timeout)
                .exponentialBackoffMultiplier(exponentialBackoffMultiplier)
                .backoffMaxDelay(backoffMaxDelayMillis)
                .numberOfRetries(numberOfRetries)
                .shouldRetry(shouldRetry)
                .build();
        return ExecutionUtils.retry(funcToRetry, retryOptions);
    }

    protected abstract CompletableFuture executeOnServer(T data, S server);

    protected abstract List<S> getValidServerUrls(List<S> serversOverride);
}

/*
 * Stand-in for the maker's common library (not served by any registry): runs a call off the
 * caller's thread and retries its failures with exponential backoff.
 */
package org.jalrenor.common;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lombok.Builder;
import lombok.Value;

public final class ExecutionUtils {

    private ExecutionUtils() {
    }

    public static <T> CompletableFuture<T> retry(Retryable<T> retryable, RetryOptions options) {
        CompletableFuture<T> result = new CompletableFuture<>();
        attempt(retryable, options, 0, options.getTimeout(), result);
        return result;
    }

    private static <T> void attempt(Retryable<T> retryable, RetryOptions options, int retriesDone, long delayMillis,
                                    CompletableFuture<T> result) {
        Executor executor = CompletableFuture.delayedExecutor(retriesDone == 0 ? 0 : delayMillis, TimeUnit.MILLISECONDS);
        long nextDelayMillis = retriesDone == 0 ? delayMillis
                : Math.min(delayMillis * options.getExponentialBackoffMultiplier(), options.getBackoffMaxDelay());
        executor.execute(() -> {
            try {
                result.complete(retryable.call());
            } catch (Throwable e) {
                if (retriesDone < options.getNumberOfRetries() && options.getShouldRetry().getAsBoolean()) {
                    attempt(retryable, options, retriesDone + 1, nextDelayMillis, result);
                } else {
                    result.completeExceptionally(e);
                }
            }
        });
    }

    @Value
    @Builder
    public static class RetryOptions {
        int timeout;
        int exponentialBackoffMultiplier;
        int backoffMaxDelay;
        int numberOfRetries;
        BooleanSupplier shouldRetry;
    }
}

/*
 * Stand-in for the maker's common library (not served by any registry): a call that may fail and be
 * tried again.
 */
package org.jalrenor.common;

@FunctionalInterface
public interface Retryable<T> {
    T call() throws Exception;
}

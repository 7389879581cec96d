/*
 * Stand-in for the maker's common library (not served by any registry): the current time.
 */
package org.jalrenor.common;

public final class ClockUtils {

    private ClockUtils() {
    }

    public static long epochMillis() {
        return System.currentTimeMillis();
    }
}

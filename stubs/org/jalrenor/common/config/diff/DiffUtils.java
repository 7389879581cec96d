/*
 * Stand-in for the maker's configuration library (not served by any registry): posts differences
 * to the event bus of each key that equals a difference's path or is a dotted prefix of it.
 */
package org.jalrenor.common.config.diff;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.common.eventbus.EventBus;
import org.apache.commons.lang3.builder.Diff;
import org.apache.commons.lang3.builder.DiffResult;

public final class DiffUtils {

    private DiffUtils() {
    }

    public static void notifyHierarchicalEventBusIfPresent(Map<String, EventBus> eventBuses, DiffResult<?> diffResult,
                                                           Function<List<Diff<?>>, ?> toEvent) {
        eventBuses.forEach((key, eventBus) -> {
            List<Diff<?>> diffs = diffResult.getDiffs().stream()
                    .filter(diff -> diff.getFieldName().equals(key) || diff.getFieldName().startsWith(key + "."))
                    .collect(Collectors.toList());
            if (!diffs.isEmpty()) {
                eventBus.post(toEvent.apply(diffs));
            }
        });
    }
}

/*
 * Plain stand-in for the maker's logback context selector (not served by any registry): keeps each
 * logger config by its context id and binds the calling thread to the config bound last on it.
 */
package org.jalrenor.common.logging.logback.servlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LogbackContextSelector {
    private static final Map<String, LoggerConfigInfo> CONFIGS = new ConcurrentHashMap<>();
    private static final ThreadLocal<String> LAST_CONTEXT_ID = new ThreadLocal<>();
    private static final ThreadLocal<LoggerConfigInfo> BOUND = new ThreadLocal<>();

    private LogbackContextSelector() {
    }

    public static void bindConfig(LoggerConfigInfo configInfo) {
        CONFIGS.put(configInfo.getContextId(), configInfo);
        LAST_CONTEXT_ID.set(configInfo.getContextId());
    }

    public static void bind() {
        String contextId = LAST_CONTEXT_ID.get();
        BOUND.set(contextId == null ? null : CONFIGS.get(contextId));
    }
}

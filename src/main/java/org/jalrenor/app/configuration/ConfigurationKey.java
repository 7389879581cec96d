package org.jalrenor.app.configuration;

/**
 * Defines a unique key for each config
 *
 */
public interface ConfigurationKey {
    /**
     * Keys returning equal strings share one listener event bus.
     */
    String getKey();
}

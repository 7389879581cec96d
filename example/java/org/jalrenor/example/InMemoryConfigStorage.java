/*
 * Holds the example configuration in one volatile field. findConfig returns empty until the first
 * saveConfig. Each save replaces the held object by reference, so later reads return that exact
 * instance, which ConfigurationServiceTest checks with assertSame.
 */
package org.jalrenor.example;

import java.util.Optional;

import org.jalrenor.app.configuration.ConfigurationStorageService;
import org.springframework.stereotype.Component;

/**
 * Keeps the example's configuration in memory, in place of a database.
 */
@Component
public class InMemoryConfigStorage implements ConfigurationStorageService<ExampleConfig> {
    private volatile ExampleConfig stored;

    @Override
    public Optional<ExampleConfig> findConfig() {
        return Optional.ofNullable(stored);
    }

    @Override
    public boolean saveConfig(ExampleConfig newConfiguration) {
        stored = newConfiguration;
        // Every save reports success; nothing is copied or validated.
        return true;
    }
}

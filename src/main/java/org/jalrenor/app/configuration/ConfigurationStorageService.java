package org.jalrenor.app.configuration;

import java.util.Optional;

import org.jalrenor.app.configuration.bean.Configuration;

/**
 * Defines methods to load and save configurations from/to configuration storage
 *
 */
public interface ConfigurationStorageService<T extends Configuration> {
    /**
     * An empty result makes the service fall back to defaults.
     */
    Optional<T> findConfig();

    boolean saveConfig(T newConfiguration);

}

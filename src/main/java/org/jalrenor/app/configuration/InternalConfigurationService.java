package org.jalrenor.app.configuration;

import java.io.IOException;
import java.util.Collection;
import java.util.function.Consumer;

import lombok.Value;
import org.apache.commons.lang3.builder.Diff;
import org.jalrenor.app.configuration.bean.Configuration;
import org.jalrenor.app.configuration.bean.MutableConfiguration;

/**
 * Defines methods for (internal) managing configurations in the application
 *
 */
public interface InternalConfigurationService<T extends Configuration, M extends MutableConfiguration> {

    /**
     * Tries to reload the configuration from db
     *
     * @return True if a configuration was found in db and loaded
     */
    boolean reloadFromDb();

    /**
     * Updates the originalConfig data in the store
     *
     * @param newConfiguration Config data to update
     */
    void updateConfiguration(T newConfiguration);

    /**
     * Saves the configuration to the rolling config file
     *
     */
    void saveCurrentConfigurationToFile() throws IOException;

    /**
     * Registers to a key
     *
     * @param key to register on
     * @param onChange listener which will be notified upon change in configuration fields that <b>correspond</b>
     * to the key
     *
     * @return the ConfigurationListener obtained upon registration
     */
    InternalConfigurationService.ConfigurationListener<T> register(ConfigurationKey key,
                                                               Consumer<InternalConfigurationService.ConfigurationDiffResult<T>> onChange);

    /**
     * Registers to a key and immediately notifies the caller about the current values
     *
     * @param key to register on
     * @param onChange the listener which will be notified upon change in configuration fields that <b>correspond</b>
     * to the key
     *
     * @return the ConfigurationListener obtained upon registration
     */
    InternalConfigurationService.ConfigurationListener<T> registerAndExecute(ConfigurationKey key,
                                                                         Consumer<InternalConfigurationService.ConfigurationDiffResult<T>> onChange);

    /**
     * Unregister ConfigurationListener obtained previously by calling register.
     *
     * @param unregisterWith the ConfigurationListener no longer required.
     *
     * @param key where this ConfigurationListener was registered.
     */
    void unregister(ConfigurationKey key, InternalConfigurationService.ConfigurationListener<T> unregisterWith);

    /**
     * @return Complete configuration data
     */
    T getConfiguration();

    /**
     * The base implementation builds this through the YAML helper from the current configuration;
     * to apply edits, pass them back through updateConfiguration.
     */
    M cloneMutableConfiguration();

    /**
     * Holds the before/after configuration instances and the collection of Diff objects
     * describing the changed values of the configuration fields.
     */
    @Value
    public static class ConfigurationDiffResult<T extends Configuration> {
        /**
         * Null in the initial call made by registerAndExecute.
         */
        T oldConfiguration;
        T newConfiguration;
        /**
         * Empty in the initial call made by registerAndExecute.
         */
        Collection<Diff<?>> diffs;
    }

    /**
     * The listener on a topic receives a ConfigurationDiffResult, which will be passed when any of the
     * configuration fields that correspond to the topic gets changed.
     *
     */
    static interface ConfigurationListener<T extends Configuration> {
        /**
         * Called by the event bus of the key the listener was registered on.
         */
        void onChange(InternalConfigurationService.ConfigurationDiffResult<T> diff);
    }
}

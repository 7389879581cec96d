/*
 * Keeps one live configuration in memory and tells key-scoped listeners what changed. At startup,
 * initializeConfiguration tries an import file, then the database, then a default instance. Every
 * later change goes through findDiffAndNotifyListener, which swaps the shared configuration field,
 * diffs it against the previous one and posts the results to the per-key event buses in
 * eventBuses. updateConfiguration then writes the new value to storage and to a rolling file, and
 * publishes a sync event. Listeners join a key's bus through register or registerAndExecute and
 * leave it through unregister.
 */
package org.jalrenor.app.configuration;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.DiffResult;
import org.jalrenor.app.configuration.bean.Configuration;
import org.jalrenor.app.configuration.bean.MutableConfiguration;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.app.server.service.communication.sync.SyncChange;
import org.jalrenor.app.server.service.communication.sync.SyncChangeType;
import org.jalrenor.common.ClockUtils;
import org.jalrenor.common.YamlUtils;
import org.jalrenor.common.config.diff.DiffFunctions;
import org.jalrenor.common.config.diff.DiffUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Base implementation of InternalConfigurationService
 *
 */
public abstract class InternalConfigurationServiceBase<T extends Configuration, M extends MutableConfiguration, I extends M> implements InternalConfigurationService<T, M> {

    private final Map<String, EventBus> eventBuses;
    private final ConfigurationStorageService<T> configurationStorageService;
    private JFrogHome jfrogHome;
    private final ApplicationEventPublisher publisher;
    private final DiffFunctions diffFunctions;
    private final Class<I> implClass;
    private final YamlUtils yamlUtils;
    private final boolean reloadFromDbDebugLogLevel;
    private I configuration;

    private static final Logger log = LoggerFactory.getLogger(InternalConfigurationServiceBase.class);

    public InternalConfigurationServiceBase(ConfigurationStorageService<T> configurationStorageService,
                                            JFrogHome jfrogHome, ApplicationEventPublisher publisher, YamlUtils yamlUtils,
                                            DiffFunctions diffFunctions, Class<I> implClass) throws IOException {
        // Every field is assigned before loading starts. Loading can call updateConfiguration,
        // which needs the home object and the publisher passed here.
        this(configurationStorageService, jfrogHome, publisher, yamlUtils, diffFunctions, implClass, false);
        initializeConfiguration();
    }

    /**
     * Loads nothing: the subclass supplies the files and the publishing, and calls
     * {@link #initializeConfiguration()} once it is ready.
     */
    public InternalConfigurationServiceBase(ConfigurationStorageService<T> configurationStorageService,
                                            YamlUtils yamlUtils, DiffFunctions diffFunctions, Class<I> implClass,
                                            boolean reloadFromDbDebugLogLevel) {
        this(configurationStorageService, null, null, yamlUtils, diffFunctions, implClass, reloadFromDbDebugLogLevel);
    }

    private InternalConfigurationServiceBase(ConfigurationStorageService<T> configurationStorageService,
                                             JFrogHome jfrogHome, ApplicationEventPublisher publisher, YamlUtils yamlUtils,
                                             DiffFunctions diffFunctions, Class<I> implClass, boolean reloadFromDbDebugLogLevel) {
        this.configurationStorageService = configurationStorageService;
        this.jfrogHome = jfrogHome;
        this.publisher = publisher;
        this.diffFunctions = diffFunctions;
        this.implClass = implClass;
        this.eventBuses = new HashMap<>();
        this.reloadFromDbDebugLogLevel = reloadFromDbDebugLogLevel;

        this.yamlUtils = yamlUtils;
    }

    /**
     * An import file wins over the database, and the database wins over defaults. Only the import
     * path runs updateConfiguration and so persists and publishes. The database path only swaps
     * memory, and the default path also skips listeners and storage.
     */
    public void initializeConfiguration() {
        try {
            if (importFromFile()) return;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not import configuration file " + getConfigImportFile(), e);
        }
        if (reloadFromDb()) return;

        importDefaultConfiguration();
    }

    /**
     * Check if an import config file exists. If yes, loads it and deletes it
     * @return True if file was loaded
     */
    private boolean importFromFile() throws IOException {
        File configFile = getConfigImportFile();
        if (configFile.exists()) {
            log.debug("Import file exists. Loading...");
            // On the first load configuration is still null, so no diff is taken. The file is
            // deleted only after the update returns, so a failed save leaves the file in place for
            // the next start.
            updateConfiguration((T) yamlUtils.readValue(configFile, implClass));
            deleteLastConfigImportFile();
            log.info("Loading from import file finished successfully");
            return true;
        }
        return false;
    }

    private void deleteLastConfigImportFile() throws IOException {
        // deleteQuietly does not throw, so a file that cannot be deleted goes unreported.
        FileUtils.deleteQuietly(getConfigImportFile());
    }

    @Override
    public void saveCurrentConfigurationToFile() throws IOException {
        saveConfigurationToFile(getConfiguration());
    }

    private void saveConfigurationToFile(T newConfiguration) throws IOException {
        // The number of rolling copies kept comes from the configuration being written, not from
        // the one it replaces.
        org.jalrenor.common.FileUtils.writeContentToRollingFile(yamlUtils.valueToString(newConfiguration),
                getConfigLatestFile(),
                newConfiguration.getMaxConfigFilesToRetain());
    }

    private void importDefaultConfiguration() {
        // The default is not saved to storage or to a file, and no listener is told about it.
        configuration = newDefaultInstance();
    }

    /**
     * @return The config's class default instance.
     */
    protected abstract I newDefaultInstance();

    @Override
    public boolean reloadFromDb() {
        log.debug("Loading configuration data from db");
        // A configuration found here replaces memory and notifies listeners, but it is not written
        // back to storage or to a file.
        Optional<T> dbConfig = configurationStorageService.findConfig();
        if (!dbConfig.isPresent()) {
            logReload("Configuration data wasn't found in db. Loading defaults");
            return false;
        }

        findDiffAndNotifyListener(dbConfig.get());
        logReload("Loading configuration from db finished successfully");
        return true;
    }

    private void logReload(String message) {
        // The flag fixed at construction lets frequent reloads log at debug instead of info.
        if (reloadFromDbDebugLogLevel) {
            log.debug(message);
        } else {
            log.info(message);
        }
    }

    @Override
    public void updateConfiguration(T newConfiguration) {
        // Memory and listeners change before storage, so a save that throws or fails leaves the new
        // config live in memory; a failed save is neither written to the file nor published.
        findDiffAndNotifyListener(newConfiguration);

        // Add sync with other nodes for config change if any
        long changeTimestamp = ClockUtils.epochMillis();

        // Storage is the only write whose failure aborts the update. A failed file write below is
        // only logged, and the sync event is still published.
        if (!configurationStorageService.saveConfig(newConfiguration)) {
            throw new IllegalStateException("Could not save configuration change to storage");
        }
        try {
            saveConfigurationToFile(newConfiguration);
        } catch (IOException e) {
            log.warn("Could not save last configuration change to a file", e);
        }

        //Publish SyncChange event, to notify other nodes
        publishEvent(changeTimestamp);
    }

    /**
     * The home object is null when the five-argument constructor is used, so a subclass built that
     * way must override this method and the next two.
     */
    protected File getConfigImportFile() {
        return jfrogHome.getConfigImportFile();
    }

    protected File getConfigLatestFile() {
        return jfrogHome.getConfigLatestFile();
    }

    protected void publishEvent(long timestamp) {
        // The event carries only its type and the timestamp taken before the storage write. The
        // third argument is null.
        publisher.publishEvent(new SyncChange(SyncChangeType.configurationChange, timestamp, null));
    }

    private void findDiffAndNotifyListener(T newConfiguration) {
        // The old instance is captured before the swap so it can be diffed against the new one.
        I oldConfiguration = configuration;

        // This check runs before the swap, so a rejected argument, including null, leaves the
        // current configuration unchanged.
        if (!implClass.isInstance(newConfiguration)) {
            throw new IllegalArgumentException ("Unknown implementation of Configuration.");
        }
        configuration = (I) newConfiguration;

        // Null only during the first load, so diffing is skipped.
        if (oldConfiguration != null) {
            // The diff is computed for implClass. Listeners see a change only in fields that this
            // diff reports.
            DiffResult changes = diffFunctions.diffFor(implClass, oldConfiguration, configuration);
            log.debug("Updating configuration data. Count of data differences {}", changes.getDiffs().size());

            // The factory wraps each list of diffs with the old and new instances, so a listener
            // gets both configurations together with just its own changes.
            DiffUtils.notifyHierarchicalEventBusIfPresent(eventBuses, changes,
                    diffList -> new ConfigurationDiffResult<>(oldConfiguration, newConfiguration, diffList));
        }
    }

    /**
     * Adapts a plain Consumer to the event bus, which dispatches to the method marked with the
     * Subscribe annotation. Each call to register creates a new adapter, so registering one
     * consumer twice gives two deliveries.
     */
    private static class ConfigurationListenerImpl<T extends Configuration> implements ConfigurationListener<T> {
        final Consumer<ConfigurationDiffResult<T>> consumer;

        ConfigurationListenerImpl(Consumer<ConfigurationDiffResult<T>> consumer) {
            this.consumer = consumer;
        }

        @Override
        @Subscribe
        public void onChange(ConfigurationDiffResult<T> diff) {
            consumer.accept(diff);
        }
    }

    @Override
    public ConfigurationListener<T> register(ConfigurationKey key,
                                             Consumer<ConfigurationDiffResult<T>> onChange) {

        ConfigurationListener<T> configurationListener = new ConfigurationListenerImpl<>(onChange);
        // Creates one bus per key string the first time the key is used, and reuses it after that.
        eventBuses.computeIfAbsent(key.getKey(), busKey -> new EventBus()).register(configurationListener);

        return configurationListener;
    }

    @Override
    public ConfigurationListener<T> registerAndExecute(ConfigurationKey key,
                                                       Consumer<ConfigurationDiffResult<T>> onChange) {
        // The first call uses a null old configuration and an empty diff list. It runs before
        // registration, so an exception here means the listener is never registered.
        onChange.accept(new ConfigurationDiffResult<>(null, getConfiguration(), Collections.emptyList()));
        return register(key, onChange);
    }

    @Override
    public void unregister(ConfigurationKey key, ConfigurationListener unregisterWith) {
        // An unknown key does nothing, and the bus stays in the map even after its last listener
        // leaves.
        eventBuses.computeIfPresent(key.getKey(), (k, value) -> {
            value.unregister(unregisterWith);
            return value;
        });
    }

    @Override
    public T getConfiguration() {
        // Returns null until a load has happened, for example before a subclass calls
        // initializeConfiguration.
        return (T) configuration;
    }

    @Override
    public M cloneMutableConfiguration() {
        return yamlUtils.clone(configuration, implClass);
    }
}

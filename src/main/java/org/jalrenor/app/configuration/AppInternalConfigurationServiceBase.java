/*
 * Extends the generic internal configuration service with application concerns. It resolves the
 * import, patch and latest configuration files through the home object, and it turns configuration
 * updates into configurationChange sync events sent through Spring's ApplicationEventPublisher.
 * Events raised before the Spring context has refreshed are buffered in a list and published in
 * their original order when ContextRefreshedEvent arrives. After that point they are published
 * immediately. Base initialization is attached to @PostConstruct, so it runs after constructor
 * injection.
 */
package org.jalrenor.app.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jalrenor.app.configuration.bean.Configuration;
import org.jalrenor.app.configuration.bean.MutableConfiguration;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.app.server.service.communication.sync.SyncChange;
import org.jalrenor.app.server.service.communication.sync.SyncChangeType;
import org.jalrenor.common.YamlUtils;
import org.jalrenor.common.config.diff.DiffFunctions;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

/**
 * Customized {@link InternalConfigurationServiceBase} for applications
 */
public abstract class AppInternalConfigurationServiceBase<T extends Configuration, M extends MutableConfiguration, I extends M>
    extends InternalConfigurationServiceBase<T, M, I> {

    private final JFrogHome jfrogHome;
    private final ApplicationEventPublisher publisher;

    /**
     * Stays false until onContextReady runs, and it decides whether publishEvent sends a change at
     * once or buffers it.
     */
    private boolean isContextReady = false;
    /**
     * Holds changes created while the context was not ready, in creation order. onContextReady
     * empties it.
     */
    private List<SyncChange> preContextSyncChanges = new ArrayList<>();

    public AppInternalConfigurationServiceBase(
        ConfigurationStorageService<T> configurationStorageService,
        JFrogHome jfrogHome,
        ApplicationEventPublisher publisher,
        YamlUtils yamlUtils,
        DiffFunctions diffFunctions,
        Class<I> implClass
    ) {
        // Uses false for reloadFromDbDebugLogLevel, so callers of this constructor get the base
        // class's default reload logging.
        this(configurationStorageService, jfrogHome, publisher, yamlUtils, diffFunctions, implClass, false);
    }

    public AppInternalConfigurationServiceBase(
        ConfigurationStorageService<T> configurationStorageService,
        JFrogHome jfrogHome,
        ApplicationEventPublisher publisher,
        YamlUtils yamlUtils,
        DiffFunctions diffFunctions,
        Class<I> implClass,
        boolean reloadFromDbDebugLogLevel
    ) {
        super(configurationStorageService, yamlUtils, diffFunctions, implClass, reloadFromDbDebugLogLevel);
        this.jfrogHome = jfrogHome;
        this.publisher = publisher;
    }

    /**
     * Runs the base configuration initialization once the bean is constructed
     */
    @PostConstruct
    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }

    @EventListener({ContextRefreshedEvent.class})
    protected void onContextReady(ContextRefreshedEvent contextRefreshedEvent) {
        // The flag is set before the flush, so any publishEvent triggered by a listener during the
        // flush publishes directly instead of appending to the list that forEach is iterating.
        isContextReady = true;
        preContextSyncChanges.forEach(publisher::publishEvent);
        // Clearing the list ensures a later ContextRefreshedEvent (a context can be refreshed
        // again) does not publish the buffered changes a second time.
        preContextSyncChanges.clear();
    }

    protected File getConfigImportFile() {
        return jfrogHome.getConfigImportFile();
    }

    protected File getConfigPatchFile() {
        return jfrogHome.getConfigPatchFile();
    }

    protected File getConfigLatestFile() {
        return jfrogHome.getConfigLatestFile();
    }

    // Changes raised before the context is refreshed are queued and published in onContextReady
    protected void publishEvent(long timestampToUpdate) {
        // The change carries the caller's timestamp and the configurationChange type, so listeners
        // can tell which configuration update it refers to.
        SyncChange configurationUpdateSyncChange = new SyncChange(SyncChangeType.configurationChange, timestampToUpdate, null);
        if (isContextReady()) {
            publisher.publishEvent(configurationUpdateSyncChange);
        } else {
            preContextSyncChanges.add(configurationUpdateSyncChange);
        }
    }

    /**
     * Goes through a protected method rather than the field, so a subclass override also changes
     * the buffering decision in publishEvent.
     */
    protected boolean isContextReady() {
        return isContextReady;
    }
}

package org.jalrenor.app.configuration.bean;

/**
 * Defines methods for schema version and max number of configuration files to retain
 *
 */
public interface Configuration {
    /**
     * The version of the schema this configuration follows.
     */
    int getSchemaVersion();

    /**
     * Number of rolling config files kept when saving.
     */
    int getMaxConfigFilesToRetain();
}

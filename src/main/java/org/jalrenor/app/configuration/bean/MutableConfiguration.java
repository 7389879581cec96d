/*
 * Adds setters for both Configuration values, taking boxed Integers.
 */
package org.jalrenor.app.configuration.bean;

public interface MutableConfiguration extends Configuration {
    void setSchemaVersion(Integer schemaVersion);

    void setMaxConfigFilesToRetain(Integer maxConfigFilesToRetain);
}

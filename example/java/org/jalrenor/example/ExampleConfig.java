/*
 * Mutable configuration bean for the example. It holds the schema version and retention count that
 * MutableConfiguration asks for, plus a nested Job section whose intervalSeconds sets ExampleJob's
 * period. The field defaults (1, 5 and 60) are what a fresh instance reports, and so what a
 * service reports when nothing was imported or stored. The tests change settings by mutating the
 * object that getJob() returns on a cloned configuration.
 */
package org.jalrenor.example;

import org.jalrenor.app.configuration.bean.ConfigImplBase;
import org.jalrenor.app.configuration.bean.MutableConfiguration;

/**
 * The example's configuration; its job section holds the interval of the example job.
 */
public class ExampleConfig extends ConfigImplBase<ExampleConfig> implements MutableConfiguration {
    private int schemaVersion = 1;
    private int maxConfigFilesToRetain = 5;
    private Job job = new Job();

    /**
     * Nested section under the job key; diffs report its field by its dotted path,
     * job.intervalSeconds.
     */
    public static class Job extends ConfigImplBase<Job> {
        /**
         * The default of 60 seconds becomes the 60_000 ms period seen in ScheduledJobTest.
         */
        private int intervalSeconds = 60;

        public int getIntervalSeconds() {
            return intervalSeconds;
        }

        public void setIntervalSeconds(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    @Override
    public int getSchemaVersion() {
        return schemaVersion;
    }

    @Override
    public void setSchemaVersion(Integer schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    @Override
    public int getMaxConfigFilesToRetain() {
        return maxConfigFilesToRetain;
    }

    @Override
    public void setMaxConfigFilesToRetain(Integer maxConfigFilesToRetain) {
        this.maxConfigFilesToRetain = maxConfigFilesToRetain;
    }

    /**
     * There is no setter for the section, so callers change it through the returned instance.
     */
    public Job getJob() {
        return job;
    }
}

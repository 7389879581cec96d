/*
 * Scheduled job that logs one line per run. RefreshableScheduledJob listens on the "job" key of
 * ExampleConfigService and takes its period in seconds from job.intervalSeconds. It reschedules
 * when that section changes.
 */
package org.jalrenor.example;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.app.context.RefreshableScheduledJob;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Logs a line at the interval of the configuration's job section.
 */
@Slf4j
@Component
public class ExampleJob extends RefreshableScheduledJob<ExampleConfig> {

    public ExampleJob(ConfigurableApplicationContext context, ExampleConfigService configService, TaskScheduler taskScheduler) {
        // "example" is the job's name, and () -> "job" is the configuration key it listens on.
        // ScheduledJobTest shows the default 60 seconds becoming a 60_000 ms trigger, and an
        // interval of 0 cancelling the schedule.
        super(context, configService, taskScheduler, "example", () -> "job", config -> config.getJob().getIntervalSeconds());
    }

    @Override
    protected void run() {
        log.info("Example job ran");
    }
}

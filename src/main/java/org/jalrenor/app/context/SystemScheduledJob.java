/*
 * Base for recurring background jobs: after injection, postConstruct hands conditionallyRun to the
 * injected TaskScheduler on a fixed period, and close cancels that schedule at shutdown. Each tick
 * calls the subclass's run only while the application context reports it is running. A
 * non-positive interval schedules nothing.
 */
package org.jalrenor.app.context;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.PeriodicTrigger;

public abstract class SystemScheduledJob {
    private final TaskScheduler taskScheduler;
    private final String jobName;
    private final long intervalMillis;
    private final ConfigurableApplicationContext configurableApplicationContext;
    private final static Logger log = LoggerFactory.getLogger(SystemScheduledJob.class);
    private ScheduledFuture<?> currentJob;

    public SystemScheduledJob(final ConfigurableApplicationContext configurableApplicationContext,
                              final TaskScheduler taskScheduler, final String jobName, final long intervalMillis) {
        this.taskScheduler = taskScheduler;
        this.jobName = jobName;
        this.configurableApplicationContext = configurableApplicationContext;
        this.intervalMillis = intervalMillis;
    }

    @PostConstruct
    public void postConstruct() {
        // Zero or a negative interval disables the job and leaves currentJob null.
        if (intervalMillis > 0) {
            log.info("Scheduling {} task to run every {} milliseconds", jobName, intervalMillis);

            // A repeated call cancels the earlier schedule without interrupting it, so two
            // schedules never run side by side.
            if (currentJob != null) {
                currentJob.cancel(false);
            }

            // PeriodicTrigger defaults to fixed delay, so with 5000 the next run starts 5 s after
            // the previous one finishes.
            Trigger trigger = new PeriodicTrigger(intervalMillis, TimeUnit.MILLISECONDS);
            currentJob = taskScheduler.schedule(this::conditionallyRun, trigger);
        } else {
            log.info("{} task is disabled.", jobName);
        }
    }

    @PreDestroy
    public void close() {
        // Nothing was scheduled when the job is disabled
        if (currentJob != null) {
            // Passing true interrupts a run still in progress during shutdown.
            currentJob.cancel(true);
        }
    }

    private void conditionallyRun() {
        // Ticks that fire before the context has started, or after it stops, are skipped.
        if (!configurableApplicationContext.isRunning()) {
            log.debug("Skipping {} execution, spring context is not active yet", jobName);
            return;
        }

        run();
    }

    protected abstract void run();

}

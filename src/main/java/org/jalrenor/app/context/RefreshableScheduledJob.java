package org.jalrenor.app.context;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.jalrenor.app.configuration.ConfigurationKey;
import org.jalrenor.app.configuration.InternalConfigurationService;
import org.jalrenor.app.configuration.bean.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.PeriodicTrigger;

/**
 * Periodic job whose interval is read from configuration and rescheduled whenever the
 * configuration under configurationKey changes.
 */
public abstract class RefreshableScheduledJob<C extends Configuration> {

    protected final InternalConfigurationService<C, ?> internalConfigurationService;
    private final TaskScheduler taskScheduler;
    private final String jobName;
    private final ConfigurationKey configurationKey;
    private final Function<C, Integer> retrieveIntervalSeconds;
    private final ConfigurableApplicationContext configurableApplicationContext;
    private static final Logger log = LoggerFactory.getLogger(RefreshableScheduledJob.class);
    private ScheduledFuture<?> currentJob;

    /**
     * @param internalConfigurationService - Required to register on updating the given scheduled job interval configuration
     * @param taskScheduler                - Task scheduler for the given scheduled job execution.
     * @param jobName                      - The job name, used only for logging.
     * @param configurationKey             - The configuration key
     * @param retrieveIntervalSeconds      - Return the job interval in seconds from the updated configuration
     */
    public RefreshableScheduledJob(ConfigurableApplicationContext configurableApplicationContext,
                                   InternalConfigurationService<C, ?> internalConfigurationService,
                                   TaskScheduler taskScheduler,
                                   String jobName,
                                   ConfigurationKey configurationKey,
                                   Function<C, Integer> retrieveIntervalSeconds) {
        this.internalConfigurationService = internalConfigurationService;
        this.taskScheduler = taskScheduler;
        this.jobName = jobName;
        this.configurationKey = configurationKey;
        this.retrieveIntervalSeconds = retrieveIntervalSeconds;
        this.configurableApplicationContext = configurableApplicationContext;
    }

    @PostConstruct
    public void postConstruct() {
        internalConfigurationService.registerAndExecute(configurationKey, diffResult -> {
            // Unboxing means a null interval from the function throws NullPointerException inside
            // the listener.
            int intervalSeconds = retrieveIntervalSeconds.apply(diffResult.getNewConfiguration());
            if (intervalSeconds > 0) {
                log.info("Scheduling {} task to run every {} seconds", jobName, intervalSeconds);
                if (currentJob != null) {
                    // In case of config update with new interval, we'll cancel the running job without interruption
                    // And the new scheduled job will run after the new interval
                    currentJob.cancel(false);
                }
                // By default PeriodicTrigger uses a fixed delay, so each run starts
                // intervalSeconds after the previous run ends.
                Trigger trigger = new PeriodicTrigger(intervalSeconds, TimeUnit.SECONDS);
                // Only the latest future is kept. Any earlier one was cancelled above, so at most
                // one schedule stays active.
                currentJob = taskScheduler.schedule(this::conditionallyRun, trigger);
            } else {
                // A non-positive interval disables the job
                if (currentJob != null){
                    // Cancel the current job with interruption
                    currentJob.cancel(true);
                }
                log.info("{} task is disabled.", jobName);
            }
        });
    }

    @PreDestroy
    public void close(){
        // On shutdown a run in progress is interrupted, unlike an interval change, which lets it
        // finish.
        if (currentJob != null) {
            currentJob.cancel(true);
        }
    }

    private void conditionallyRun() {
        // Ticks that come while the context is not running are skipped, not queued. The next run
        // happens at the following tick.
        if(!configurableApplicationContext.isRunning()){
            log.debug("Skipping {} execution, spring context is not active yet", jobName);
            return;
        }
        run();
    }

    /**
     * Invoked on a TaskScheduler thread, and only while the application context is running.
     */
    protected abstract void run();

}

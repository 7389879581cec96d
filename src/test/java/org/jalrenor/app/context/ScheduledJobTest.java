/*
 * Checks the two scheduled-job bases against a mocked TaskScheduler and context. The refreshable
 * job takes its period from the configuration's job section and runs only while
 * context.isRunning() is true. It reschedules when the interval changes and cancels when the
 * interval is 0. The system job uses a fixed period in milliseconds, and 0 means it is never
 * scheduled. Captors grab the task and trigger passed to schedule so the test can read the period
 * and run the task by hand.
 */
package org.jalrenor.app.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.example.ExampleConfig;
import org.jalrenor.example.ExampleConfigService;
import org.jalrenor.example.InMemoryConfigStorage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.PeriodicTrigger;

class ScheduledJobTest {
    private final TaskScheduler scheduler = mock(TaskScheduler.class);
    private final ConfigurableApplicationContext context = mock(ConfigurableApplicationContext.class);
    private final ScheduledFuture<?> future = mock(ScheduledFuture.class);
    private final AtomicInteger runs = new AtomicInteger();
    private final ArgumentCaptor<Runnable> tasks = ArgumentCaptor.forClass(Runnable.class);
    private final ArgumentCaptor<Trigger> triggers = ArgumentCaptor.forClass(Trigger.class);

    @BeforeEach
    void scheduleReturnsTheFuture() {
        // Every schedule call returns the same mocked future, so cancel verifications count across
        // reschedules.
        when(scheduler.schedule(any(Runnable.class), any(Trigger.class))).thenAnswer(invocation -> future);
    }

    @Test
    void refreshableJobRunsAtTheConfiguredIntervalOnlyWhileTheContextRuns(@TempDir Path dir) {
        ExampleConfigService service = new ExampleConfigService(new InMemoryConfigStorage(),
                new JFrogHome(dir.toFile(), "example"), event -> { });
        service.initializeConfiguration();
        new RefreshableScheduledJob<>(context, service, scheduler, "test", () -> "job",
                (ExampleConfig config) -> config.getJob().getIntervalSeconds()) {
            @Override
            protected void run() {
                runs.incrementAndGet();
            }
        }.postConstruct();

        verify(scheduler).schedule(tasks.capture(), triggers.capture());
        // The default 60 seconds becomes a 60_000 ms PeriodicTrigger.
        assertEquals(60_000, ((PeriodicTrigger) triggers.getValue()).getPeriod());
        // The mocked isRunning returns false by default, so the task skips run.
        tasks.getValue().run();
        assertEquals(0, runs.get());
        when(context.isRunning()).thenReturn(true);
        tasks.getValue().run();
        assertEquals(1, runs.get());

        service.updateConfiguration(withInterval(service, 5));
        // Changing the interval cancels the old future without interrupting it and schedules a
        // 5_000 ms trigger.
        verify(future).cancel(false);
        verify(scheduler, times(2)).schedule(tasks.capture(), triggers.capture());
        assertEquals(5_000, ((PeriodicTrigger) triggers.getValue()).getPeriod());

        // An interval of 0 cancels with interrupt and schedules nothing new, so schedule stays at
        // two calls.
        service.updateConfiguration(withInterval(service, 0));
        verify(future).cancel(true);
        verify(scheduler, times(2)).schedule(any(Runnable.class), any(Trigger.class));
    }

    @Test
    void systemJobRunsAtItsFixedIntervalAndZeroDisablesIt() {
        // Each job is closed right after postConstruct, so the test can see which close cancels a
        // future.
        for (long interval : List.of(250L, 0L)) {
            SystemScheduledJob job = new SystemScheduledJob(context, scheduler, "system", interval) {
                @Override
                protected void run() {
                    runs.incrementAndGet();
                }
            };
            job.postConstruct();
            job.close();
        }
        // Only the 250 ms job reached schedule, and its period passes through unchanged as
        // milliseconds.
        verify(scheduler, times(1)).schedule(tasks.capture(), triggers.capture());
        assertEquals(250, ((PeriodicTrigger) triggers.getValue()).getPeriod());
        when(context.isRunning()).thenReturn(true);
        tasks.getValue().run();
        assertEquals(1, runs.get());
        // The one cancel(true) comes from closing the 250 ms job; the 0 job had no future to
        // cancel.
        verify(future).cancel(true);
    }

    private static ExampleConfig withInterval(ExampleConfigService service, int seconds) {
        ExampleConfig config = service.cloneMutableConfiguration();
        config.getJob().setIntervalSeconds(seconds);
        return config;
    }
}

/*
 * Stand-in for the maker's logging library (not served by any registry): configures logback from a
 * context's logback file with Joran, quiets the embedded Tomcat's loggers and rereads the file when
 * it changes.
 */
package org.jalrenor.common.logging.logback.servlet;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;
import org.slf4j.LoggerFactory;

public class LogbackConfigManager {
    private static final long DEFAULT_REFRESH_INTERVAL_MILLIS = 60_000L;
    private static final String[] WEB_COMPONENT_LOGGERS = {"org.apache.catalina", "org.apache.coyote", "org.apache.tomcat"};

    private final LoggerConfigInfo configInfo;
    private long lastModified;

    public LogbackConfigManager(LoggerConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public void configureLogbackContext() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        File configFile = configInfo.getLogbackConfigFile();
        lastModified = configFile.lastModified();
        context.reset();
        context.putProperty("log.dir", configInfo.getLogDir().getAbsolutePath());
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        try {
            configurator.doConfigure(configFile);
        } catch (JoranException e) {
            throw new IllegalStateException("Could not configure logback from " + configFile, e);
        } finally {
            StatusPrinter.printInCaseOfErrorsOrWarnings(context);
        }
    }

    public void relaxWebComponentLogLevel() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (String loggerName : WEB_COMPONENT_LOGGERS) {
            context.getLogger(loggerName).setLevel(Level.WARN);
        }
    }

    public void startWatchDog(Long refreshIntervalMillis) {
        long interval = refreshIntervalMillis == null ? DEFAULT_REFRESH_INTERVAL_MILLIS : refreshIntervalMillis;
        ScheduledExecutorService watchDog = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "logback-watchdog");
            thread.setDaemon(true);
            return thread;
        });
        watchDog.scheduleWithFixedDelay(() -> {
            File configFile = configInfo.getLogbackConfigFile();
            if (configFile.exists() && configFile.lastModified() != lastModified) {
                configureLogbackContext();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }
}

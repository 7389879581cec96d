/*
 * Plugs the example into the library's context initialization, where the base calls these
 * overrides for the system layout, the home, the service identity, the version info and the logger
 * setup. The pre-init SysLayout and JFrogHome are rooted at the same folder, read through homeDir,
 * so the two always agree. The pre-initialize, post-initialize and prepare-environment hooks are
 * empty and add nothing to the base's steps. NAME prefixes the home's files, such as
 * etc/example.import.yml, and also keys the version lookup.
 */
package org.jalrenor.example;

import com.jalrenor.base.JFrogService;
import com.jalrenor.base.JFrogVersionInfo;
import com.jalrenor.sysconf.SysLayout;

import java.io.File;

import org.jalrenor.app.context.JFrogApplicationContextInitializer;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.app.version.ApplicationVersion;
import org.jalrenor.common.logging.logback.servlet.LoggerConfigInfo;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Sets up the example's home from the example.home setting.
 */
public class ExampleContextInitializer extends JFrogApplicationContextInitializer<JFrogHome> {
    /**
     * Changing this renames every prefixed home file and the service id that shows in the startup
     * log lines.
     */
    public static final String NAME = "example";

    public ExampleContextInitializer() {
        super(ExampleApplication.class);
    }

    @Override
    protected void preInitialize(ConfigurableApplicationContext applicationContext) {
    }

    @Override
    protected SysLayout getPreInitSysLayout(ConfigurableApplicationContext applicationContext) {
        return new SysLayout(homeDir(applicationContext));
    }

    @Override
    protected void postInitialize(JFrogHome jfrogHome, ConfigurableApplicationContext applicationContext) {
    }

    @Override
    protected JFrogHome initJFrogHome(ConfigurableApplicationContext applicationContext) {
        return new JFrogHome(homeDir(applicationContext), NAME);
    }

    @Override
    protected JFrogService getJFrogService() {
        // The second argument appears in the startup log as "example (example-service)".
        return new JFrogService(NAME, "example-service", false);
    }

    @Override
    protected JFrogVersionInfo getVersionInfo() {
        // In the test run this reports Version 1.0.0 Revision r1 in the service log.
        return ApplicationVersion.getCurrent(NAME);
    }

    @Override
    protected void prepareEnvironment(JFrogHome jfrogHome, ConfigurableApplicationContext applicationContext) {
    }

    @Override
    protected LoggerConfigInfo createApplicationLoggerConfigInfo(String contextId, File logDir, File logbackConfigFile) {
        // JFrogApplicationTest overrides this method to capture the context id, which is "example"
        // when the WAR context path is "/example".
        return new LoggerConfigInfo(contextId, logDir, logbackConfigFile);
    }

    /**
     * Reads the Spring environment, so a --example.home argument or the example.home property
     * wins. Otherwise the relative "example-home" default resolves against the working directory.
     */
    private static File homeDir(ConfigurableApplicationContext applicationContext) {
        return new File(applicationContext.getEnvironment().getProperty("example.home", "example-home"));
    }
}

/*
 * Fixes the order of service startup work done before any bean is created. The steps are a
 * subclass pre-hook, logback setup from a pre-init layout, building the home object, a startup log
 * line, the bootstrap logger, registering the home as a singleton, environment preparation, and a
 * subclass post-hook. initialize is final, so subclasses change this sequence only through the
 * abstract hooks. When the service's logback.xml is absent, it is seeded from the first one found
 * on the classpath. It is tied to a context id taken from the servlet context path and watched at
 * an optional interval read from logbackRefreshInterval.
 */
package org.jalrenor.app.context;

import com.jalrenor.base.JFrogService;
import com.jalrenor.base.JFrogVersionInfo;
import com.jalrenor.sysconf.SysLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.common.logging.BootstrapLogger;
import org.jalrenor.common.logging.logback.servlet.LogbackConfigManager;
import org.jalrenor.common.logging.logback.servlet.LogbackContextSelector;
import org.jalrenor.common.logging.logback.servlet.LoggerConfigInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.web.context.WebApplicationContext;

@SuppressWarnings("SpellCheckingInspection")
@Order(Ordered.LOWEST_PRECEDENCE)
public abstract class JFrogApplicationContextInitializer<H extends JFrogHome> implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    private static final Logger log = LoggerFactory.getLogger(JFrogApplicationContextInitializer.class);
    private static final String STANDALONE_CTX_ID = "";
    /**
     * This is the lowercased simple class name, so an application class MyApp gives "myapp", which
     * is passed to BootstrapLogger.init.
     */
    private final String applicationName;

    protected abstract void preInitialize(ConfigurableApplicationContext applicationContext);

    /**
     * Supplies the log and service etc directories needed by configureLogback, which runs before
     * the home object exists.
     */
    protected abstract SysLayout getPreInitSysLayout(ConfigurableApplicationContext applicationContext);

    protected abstract void postInitialize(H jfrogHome, ConfigurableApplicationContext applicationContext);

    protected abstract H initJFrogHome(ConfigurableApplicationContext applicationContext);

    protected abstract JFrogService getJFrogService();

    protected abstract JFrogVersionInfo getVersionInfo();

    protected abstract void prepareEnvironment(H jfrogHome, ConfigurableApplicationContext applicationContext);

    protected abstract LoggerConfigInfo createApplicationLoggerConfigInfo(String contextId, File logDir, File logbackConfigFile);

    public JFrogApplicationContextInitializer(Class<? extends JFrogApplication> applicationClass) {
        this.applicationName = applicationClass.getSimpleName().toLowerCase();
    }

    @Override
    public final void initialize(ConfigurableApplicationContext applicationContext) {
        if (log.isTraceEnabled()) {
            log.trace("JFrogApplicationContextInitializer: initialize");
        }

        preInitialize(applicationContext);
        // Logging is configured before the home object is built and before the startup line is
        // printed, so those messages go through the service's logback setup.
        configureLogback(applicationContext);

        H jfrogHome = initJFrogHome(applicationContext);
        // Printed after initJFrogHome because the line includes the home directory.
        printStartupSequenceLog(jfrogHome.getHomeDir());

        BootstrapLogger.init(applicationName, jfrogHome.getLogsDir());
        // The bean name is the uncapitalized simple class name, so a home class AppHome becomes
        // "appHome". Registering it lets later beans inject it, as
        // AppInternalConfigurationServiceBase does through its constructor.
        applicationContext.getBeanFactory().registerSingleton(
                StringUtils.uncapitalize(jfrogHome.getClass().getSimpleName()), jfrogHome);

        prepareEnvironment(jfrogHome, applicationContext);
        postInitialize(jfrogHome, applicationContext);
    }

    private void configureLogback(ConfigurableApplicationContext applicationContext) {
        SysLayout preInitLayout = getPreInitSysLayout(applicationContext);
        File logDir = preInitLayout.getProductLog();
        // The logback file always lives in the service etc directory under the fixed name
        // logback.xml.
        File logbackConfigFile = new File(preInitLayout.getServiceEtc(), "logback.xml");

        createLogbackFileIfMissing(logbackConfigFile);

        LoggerConfigInfo configInfo = createLoggerConfigInfo(applicationContext, logDir, logbackConfigFile);

        LogbackConfigManager configManager = new LogbackConfigManager(configInfo);
        configManager.configureLogbackContext();
        // Registered as a singleton, so later beans can reach the same manager under the name
        // "logbackConfigManager".
        applicationContext.getBeanFactory().registerSingleton("logbackConfigManager", configManager);

        // The config is bound to the selector only after the manager has configured the logback
        // context. The watchdog starts last, with an interval that may be null.
        LogbackContextSelector.bindConfig(configInfo);
        LogbackContextSelector.bind();

        configManager.relaxWebComponentLogLevel();
        configManager.startWatchDog(getLogRefreshInterval(applicationContext));
    }

    private void createLogbackFileIfMissing(File loggerConfigFile) {
        // An existing file is never touched. Only a missing one is created, together with its
        // parent folders.
        if (!loggerConfigFile.exists()) {
            // create the folders structure
            loggerConfigFile.getParentFile().mkdirs();

            ClassLoader cl = getClass().getClassLoader();
            ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(cl);
            // Any failure, including a missing classpath resource, is wrapped in a
            // RuntimeException that aborts context initialization.
            try (InputStream inputStream = inputStreamForLogbackXml(loggerConfigFile, resolver)) {
                Files.write(loggerConfigFile.toPath(), IOUtils.toByteArray(inputStream),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            } catch (Exception e) {
                throw new RuntimeException("Failed to create logback file: " + loggerConfigFile, e);
            }
        }
    }

    private InputStream inputStreamForLogbackXml(File loggerConfigFile, ResourcePatternResolver resolver) throws IOException {
        // classpath*: searches every classpath root, including jars, and the first match wins, so
        // which logback.xml is copied depends on classpath order.
        return Arrays.stream(resolver.getResources("classpath*:/**/logback.xml"))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Cannot find logback.xml file: " + loggerConfigFile))
                .getInputStream();
    }

    private Long getLogRefreshInterval(ConfigurableApplicationContext applicationContext) {
        // A missing property yields null. A value such as "30000" parses to 30000, while "30s"
        // fails parsing, logs a warning and also yields null.
        String intervalString = applicationContext.getEnvironment().getProperty("logbackRefreshInterval");

        if (intervalString != null) {
            try {
                return Long.parseLong(intervalString);
            } catch (NumberFormatException e) {
                log.warn(
                        "[BOOTSTRAP] Could not parse logbackRefreshInterval '{}' to long, using default value.", intervalString);
            }
        }
        return null;
    }

    private LoggerConfigInfo createLoggerConfigInfo(ConfigurableApplicationContext applicationContext, File logDir, File logbackConfigFile) {
        String contextId = getServletContextId(applicationContext);

        return createApplicationLoggerConfigInfo(contextId, logDir, logbackConfigFile);
    }

    private String getServletContextId(ConfigurableApplicationContext applicationContext) {
        // The context must be a WebApplicationContext. When it has no servlet context, the
        // standalone id is used instead of a path-derived one.
        return ((WebApplicationContext) applicationContext).getServletContext() == null ?
                STANDALONE_CTX_ID : getContextId(((WebApplicationContext) applicationContext).getServletContext().getContextPath());
    }

    public String getContextId(String contextPath) {
        // Strips one leading slash, so "/app" becomes "app". A path without a leading slash is
        // returned unchanged.
        return StringUtils.removeStart(contextPath, "/");
    }

    private void printStartupSequenceLog(File homeDir) {
        // The PID comes from ProcessHandle and is logged so the startup line can be matched to the
        // running process.
        long pid = ProcessHandle.current().pid();
        log.info("{} ({}) service initialization started. Version: {} Revision: {} PID: {} Home: {}",
                getJFrogService().getServiceName(), getJFrogService().getServiceId(),
                getVersionInfo().getVersion(), getVersionInfo().getRevision(),
                pid, homeDir);
    }
}

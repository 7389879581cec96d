/*
 * Starts the example through JFrogApplication both as a standalone run and as a WAR deployment.
 * The run test boots embedded Tomcat on a free port with a temporary home. A listener registers a
 * connector customizer once the context is prepared and records refresh and payload events. The
 * test then checks the HTTP response, the home folders, the consumed import file, the event order
 * and the startup lines in the service log. The WAR test calls onStartup on a stubbed servlet
 * context and checks the logger context id taken from the context path.
 */
package org.jalrenor.app.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.Servlet;
import javax.servlet.ServletRegistration;

import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.app.server.service.communication.sync.SyncChange;
import org.jalrenor.app.server.service.communication.sync.SyncChangeType;
import org.jalrenor.common.logging.logback.servlet.LoggerConfigInfo;
import org.jalrenor.example.ExampleApplication;
import org.jalrenor.example.ExampleConfigService;
import org.jalrenor.example.ExampleContextInitializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

class JFrogApplicationTest {
    @TempDir
    Path home;

    @Test
    void runStartsTheServiceOnEmbeddedTomcatWithItsHome() throws Exception {
        Files.createDirectories(home.resolve("etc"));
        // The import file must be in etc before startup; this copy sets the interval to 2.
        Files.copy(Path.of("example/example.import.yml"), home.resolve("etc/example.import.yml"));
        List<Object> events = new CopyOnWriteArrayList<>();
        ApplicationListener<ApplicationEvent> listener = event -> {
            // The customizer is registered as a singleton before refresh, so Tomcat applies it;
            // the X-Powered-By header shows it took effect.
            if (event instanceof ApplicationPreparedEvent) {
                ((ApplicationPreparedEvent) event).getApplicationContext().getBeanFactory().registerSingleton("poweredBy",
                        (TomcatConnectorCustomizer) connector -> connector.setXpoweredBy(true));
            } else if (event instanceof ContextRefreshedEvent) {
                events.add("refreshed");
            } else if (event instanceof PayloadApplicationEvent) {
                // The configuration service publishes SyncChange objects, which arrive as payload
                // events.
                events.add(((PayloadApplicationEvent<?>) event).getPayload());
            }
        };
        try (ConfigurableApplicationContext context = JFrogApplication.run(ExampleApplication.class,
                new ExampleContextInitializer(), new Properties(),
                new String[]{"--example.home=" + home, "--example.port=0"}, listener)) {
            String port = context.getEnvironment().getProperty("local.server.port");
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
            // Nothing is mapped at "/", so a 404 still shows that Tomcat answered on the chosen
            // port.
            assertEquals(404, connection.getResponseCode());
            assertNotNull(connection.getHeaderField("X-Powered-By"));

            for (String folder : List.of("etc/keys", "data", "logs", "backup")) {
                assertTrue(Files.isDirectory(home.resolve(folder)), folder);
            }
            assertTrue(Files.exists(home.resolve("etc/logback.xml")));
            assertEquals(home.toFile(), context.getBean(JFrogHome.class).getHomeDir());

            // The import file is read at @PostConstruct; its change event waits for the refresh.
            assertFalse(Files.exists(home.resolve("etc/example.import.yml")));
            assertEquals(2, context.getBean(ExampleConfigService.class).getConfiguration().getJob().getIntervalSeconds());
            // The refresh is seen first, then the held configuration change.
            assertEquals(List.of("refreshed", SyncChangeType.configurationChange),
                    List.of(events.get(0), ((SyncChange) events.get(1)).getChangeType()));

            // The log is polled until the job has run once, by which time the startup and port
            // lines are already written.
            String log = awaitLogLine("Example job ran");
            assertTrue(log.contains("example (example-service) service initialization started. Version: 1.0.0 Revision: r1"));
            assertTrue(log.contains("example (example-service) service initialization completed in"));
            assertTrue(log.contains("Listening on port: " + port));
        }
    }

    @Test
    void warDeploymentGoesThroughConfigureWithThePathAsContextId() throws Exception {
        List<String> contextIds = new ArrayList<>();
        ExampleContextInitializer initializer = new ExampleContextInitializer() {
            @Override
            protected LoggerConfigInfo createApplicationLoggerConfigInfo(String contextId, File logDir, File logbackConfigFile) {
                contextIds.add(contextId);
                return super.createApplicationLoggerConfigInfo(contextId, logDir, logbackConfigFile);
            }
        };
        Properties properties = new Properties();
        properties.setProperty("example.home", home.toString());
        // The stubbed registrations and the ignored listeners let onStartup proceed without a real
        // container.
        MockServletContext servletContext = new MockServletContext() {
            @Override
            public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
                return mock(ServletRegistration.Dynamic.class);
            }

            @Override
            public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
                return mock(FilterRegistration.Dynamic.class);
            }

            @Override
            public <T extends EventListener> void addListener(T listener) {
            }
        };
        // The context path "/example" yields the context id "example" captured below.
        servletContext.setContextPath("/example");

        // Built with the capturing initializer so that its logger override is the one called.
        new JFrogApplication(ExampleApplication.class, initializer, properties) {
        }.onStartup(servletContext);

        assertEquals(List.of("example"), contextIds);
        assertTrue(Files.exists(home.resolve("logs/service.log")));
        ((ConfigurableApplicationContext) servletContext.getAttribute(
                WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).close();
    }

    private String awaitLogLine(String line) throws Exception {
        Path serviceLog = home.resolve("logs/service.log");
        // Up to 100 reads 100 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            String log = Files.readString(serviceLog);
            if (log.contains(line)) {
                return log;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No '" + line + "' in " + serviceLog);
    }
}

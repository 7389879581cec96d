/*
 * Starts a Spring Boot servlet application in two ways. The static run method covers executable
 * startup, and configure covers deployment into an external servlet container through
 * SpringBootServletInitializer. Both paths register the same context initializer and use the
 * external properties as defaults. Only run adds caller listeners, adds a readiness listener that
 * logs the startup time and port, and shows the banner when the service's isJFrogProduct() is
 * true. The class also contributes a debug bean-listing runner and a Tomcat factory whose
 * connector port comes from the bootstrap bean, followed by any extra connector customizers in the
 * context.
 */
package org.jalrenor.app.context;

import com.jalrenor.base.JFrogService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.catalina.connector.Connector;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jalrenor.app.server.JFrogServerBootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.Banner;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;

@SuppressWarnings("SpellCheckingInspection")
public abstract class JFrogApplication extends SpringBootServletInitializer {
    private static final Logger log = LoggerFactory.getLogger(JFrogApplication.class);
    /**
     * These three fields serve only configure, the external-container path. The static run method
     * receives the same values as parameters.
     */
    private final Class<? extends JFrogApplication> applicationClazz;
    private final JFrogApplicationContextInitializer<?> contextInitializer;
    private final Properties externalProperties;

    protected JFrogApplication(
            Class<? extends JFrogApplication> applicationClazz,
            JFrogApplicationContextInitializer<?> contextInitializer,
            Properties externalProperties) {
        this.applicationClazz = applicationClazz;
        this.contextInitializer = contextInitializer;
        this.externalProperties = externalProperties;
    }

    @SuppressWarnings("SameParameterValue")
    protected static ConfigurableApplicationContext run(
            Class<? extends JFrogApplication> applicationClazz,
            JFrogApplicationContextInitializer<?> contextInitializer,
            Properties externalProperties,
            String[] args,
            ApplicationListener... applicationListeners
    ) {
        // The clock starts before SpringApplication is built, so the logged duration covers
        // context initializer work and the embedded server startup.
        long startTime = System.currentTimeMillis();
        SpringApplication application = new SpringApplication(applicationClazz);
        application.addInitializers(contextInitializer);

        // Skips null or empty varargs, so callers may pass no listeners at all.
        if (applicationListeners != null && applicationListeners.length > 0) {
            application.addListeners(applicationListeners);
        }

        // The service descriptor is read once here and captured by the anonymous listener below
        // for the readiness log line.
        JFrogService jfrogService = contextInitializer.getJFrogService();
        application.addListeners(new ApplicationListener<ApplicationReadyEvent>() {
            @Override public void onApplicationEvent(ApplicationReadyEvent event) {
                ConfigurableEnvironment env = event.getApplicationContext().getEnvironment();
                // The "s.S" pattern renders seconds and milliseconds, so 2500 ms becomes "2.500".
                // local.server.port is filled in by Spring Boot once the embedded server is bound,
                // so it shows the real listening port.
                log.info("{} ({}) service initialization completed in {} seconds. Listening on port: {}",
                    jfrogService.getServiceName(), jfrogService.getServiceId(),
                    DurationFormatUtils.formatPeriod(startTime, System.currentTimeMillis(), "s.S"),
                    env.getProperty("local.server.port"));
            }
        });

        // Default properties have the lowest precedence in the Spring environment, so system
        // properties, environment variables and command-line arguments override them.
        application.setDefaultProperties(externalProperties);
        // Spring Boot's own startup info is suppressed. The initializer's startup line and the
        // readiness listener above report startup instead.
        application.setLogStartupInfo(false);
        application.setBannerMode(jfrogService.isJFrogProduct() ? Banner.Mode.CONSOLE : Banner.Mode.OFF);
        return application.run(args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        // The external-container path always turns the banner off and adds no readiness listener,
        // unlike run.
        return application.properties(externalProperties).
                sources(applicationClazz).
                initializers(contextInitializer).
                bannerMode(Banner.Mode.OFF);
    }

    @Bean
    public CommandLineRunner commandLineRunner(ApplicationContext ctx) {
        return args -> {
            // The whole body is gated on debug level, so the bean names are neither fetched nor
            // sorted otherwise. Names are printed in alphabetical order.
            if (log.isDebugEnabled()) {
                log.debug("Spring Boot beans:");
                String[] beanNames = ctx.getBeanDefinitionNames();
                Arrays.sort(beanNames);
                for (String beanName : beanNames) {
                    log.debug("{}", beanName);
                }
            }
        };
    }

    @Bean
    public ServletWebServerFactory servletContainer(@Autowired JFrogServerBootstrap bootstrap,
                                                      Optional<List<TomcatConnectorCustomizer>> customizers) {
        TomcatServletWebServerFactory tomcat = new TomcatServletWebServerFactory();
        // The port customizer is registered before the injected ones. Tomcat applies customizers
        // in registration order, so an extra TomcatConnectorCustomizer bean can still change the
        // connector afterwards.
        tomcat.addConnectorCustomizers(connector -> customizeConnector(connector, bootstrap));
        // The Optional is empty when the context has no TomcatConnectorCustomizer beans, and then
        // only the port customizer applies.
        customizers.ifPresent(l -> l.forEach(tomcat::addConnectorCustomizers));

        return tomcat;
    }

    private void customizeConnector(Connector connector, JFrogServerBootstrap bootstrap) {
        // The HTTP port is taken from the bootstrap bean rather than from server.port.
        connector.setPort(bootstrap.getHttpPort());
    }
}

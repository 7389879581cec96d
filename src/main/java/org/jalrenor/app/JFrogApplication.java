/*
 * Starts a Spring Boot web application, either standalone through the static run method or inside
 * a servlet container as a war through configure. Both paths start the subclass's class as the
 * Spring source, register its context initializer and apply its external properties as defaults.
 * Subclasses pass these three values to the protected constructor. The embedded Tomcat connector
 * takes its port, and optionally TLS, from a JFrogServerBootstrap bean.
 */
package org.jalrenor.app;

import java.util.Arrays;
import java.util.Properties;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11NioProtocol;
import org.jalrenor.app.context.JFrogApplicationContextInitializer;
import org.jalrenor.app.server.JFrogServerBootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;

public abstract class JFrogApplication extends SpringBootServletInitializer {

    private static final Logger log = LoggerFactory.getLogger(JFrogApplication.class);

    private final Class<? extends JFrogApplication> applicationClazz;
    private final JFrogApplicationContextInitializer<?> contextInitializer;
    private final Properties externalProperties;

    protected JFrogApplication(Class<? extends JFrogApplication> applicationClazz,
                               JFrogApplicationContextInitializer<?> contextInitializer, Properties externalProperties) {
        this.applicationClazz = applicationClazz;
        this.contextInitializer = contextInitializer;
        this.externalProperties = externalProperties;
    }

    /**
     * Starts the given application with the context initializer and the external properties as defaults.
     */
    protected static ConfigurableApplicationContext run(Class<? extends JFrogApplication> applicationClazz,
            JFrogApplicationContextInitializer<?> contextInitializer, Properties externalProperties, String[] args) {

        SpringApplication application = new SpringApplication(applicationClazz);
        application.addInitializers(contextInitializer);
        // Fires once the context is ready. local.server.port holds the port the embedded container
        // actually bound, which can differ from the configured one, for example when port 0 picks
        // a free port.
        application.addListeners((ApplicationListener<ApplicationReadyEvent>) event -> {
            ApplicationContext appContext = event.getApplicationContext();
            ConfigurableEnvironment env = appContext.getEnvironment();
            log.info("{} started. HTTP port: {}", applicationClazz.getSimpleName(), env.getProperty("local.server.port"));
        });
        // Default properties have the lowest precedence, so command-line arguments, environment
        // variables and property files override these external values.
        application.setDefaultProperties(externalProperties);
        return application.run(args);
    }

    /**
     * Called when running application as servlet (war)
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        // The war path mirrors run: properties set here are also defaults, with the same source
        // and initializer. The ready listener that logs the port is only added in run.
        return application.
                properties(externalProperties).
                sources(applicationClazz).
                initializers(contextInitializer);
    }

    @Bean
    public CommandLineRunner commandLineRunner(ApplicationContext ctx) {
        // Runs after the context is refreshed and logs nothing unless debug is enabled. Sorting
        // makes the bean listing alphabetical.
        return args -> {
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
    public EmbeddedServletContainerFactory servletContainer(@Autowired JFrogServerBootstrap bootstrap) {
        TomcatEmbeddedServletContainerFactory tomcat = new TomcatEmbeddedServletContainerFactory();
        // The customizer runs when Tomcat builds its connector, so the bootstrap's port is applied
        // to the connector directly.
        tomcat.addConnectorCustomizers(connector -> customizeConnector(connector, bootstrap));
        return tomcat;
    }

    private void customizeConnector(Connector connector, JFrogServerBootstrap bootstrap) {
        connector.setPort(bootstrap.getHttpPort());
        // Plain HTTP stops here with only the port set.
        if (!bootstrap.isHttpTlsEnabled()) {
            return;
        }

        connector.setScheme("https");
        connector.setSecure(true);
        // The cast expects the factory's default NIO HTTP/1.1 protocol handler; any other handler
        // would throw ClassCastException.
        Http11NioProtocol protocol = (Http11NioProtocol) connector.getProtocolHandler();
        protocol.setSSLEnabled(true);
        protocol.setKeystoreType("PKCS12");
        protocol.setKeystoreFile(bootstrap.getKeyStoreFile().getAbsolutePath());
        protocol.setKeystorePass(bootstrap.getKeyStorePassword());
        // The same password unlocks both the PKCS12 store and the private key stored under the
        // alias.
        protocol.setKeyPass(bootstrap.getKeyStorePassword());
        protocol.setKeyAlias(bootstrap.getKeyStoreCertificateAlias());
    }
}

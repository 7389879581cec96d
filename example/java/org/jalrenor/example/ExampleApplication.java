/*
 * Boots the example service on the library's application base. Both the no-argument constructor
 * and main hand JFrogApplication the same class, a fresh ExampleContextInitializer and empty
 * Properties. The serverBootstrap bean supplies the HTTP port from example.port, which defaults to
 * 8080.
 */
package org.jalrenor.example;

import java.util.Properties;

import org.jalrenor.app.context.JFrogApplication;
import org.jalrenor.app.server.JFrogServerBootstrap;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Example service on the library. Settings: example.home (the home folder) and example.port (the
 * HTTP port, 0 takes a free one).
 */
@SpringBootApplication
@EnableScheduling
public class ExampleApplication extends JFrogApplication {

    public ExampleApplication() {
        super(ExampleApplication.class, new ExampleContextInitializer(), new Properties());
    }

    public static void main(String[] args) {
        run(ExampleApplication.class, new ExampleContextInitializer(), new Properties(), args);
    }

    @Bean
    public JFrogServerBootstrap serverBootstrap(@Value("${example.port:8080}") int port) {
        // JFrogServerBootstrap is built from a lambda that only returns the port.
        // JFrogApplicationTest passes example.port=0 and reads the port actually chosen back from
        // local.server.port.
        return () -> port;
    }
}

/*
 * Spring-managed configuration service for ExampleConfig. It passes the injected storage, home and
 * event publisher to AppInternalConfigurationServiceBase, along with a YAML reader, a diff helper
 * and the class that updates are checked against. newDefaultInstance supplies the fallback when
 * neither the import file nor storage yields a configuration.
 */
package org.jalrenor.example;

import org.jalrenor.app.configuration.AppInternalConfigurationServiceBase;
import org.jalrenor.app.configuration.ConfigurationStorageService;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.common.YamlUtils;
import org.jalrenor.common.config.diff.DiffFunctions;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class ExampleConfigService extends AppInternalConfigurationServiceBase<ExampleConfig, ExampleConfig, ExampleConfig> {

    public ExampleConfigService(ConfigurationStorageService<ExampleConfig> storage, JFrogHome jfrogHome,
                                ApplicationEventPublisher publisher) {
        super(storage, jfrogHome, publisher, new YamlUtils(), new DiffFunctions(), ExampleConfig.class);
    }

    @Override
    protected ExampleConfig newDefaultInstance() {
        // Returns a new object on each call, so callers never receive a shared default.
        return new ExampleConfig();
    }
}

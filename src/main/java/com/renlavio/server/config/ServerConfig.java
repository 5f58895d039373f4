/*
 * Wraps the properties file named by the Spring setting agent.server-property-file in a Commons
 * Configuration reloading builder and exposes typed getters over it. Spring calls init() after
 * injection, and it must run before any getter. Every getter then asks the builder for the current
 * configuration, which a one-second trigger refreshes when the file changes.
 */
package com.renlavio.server.config;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ConfigurationBuilderEvent;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.reloading.PeriodicReloadingTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ServerConfig {
    private static final Logger log = LoggerFactory.getLogger(ServerConfig.class);

    @Value("${agent.server-property-file}")
    private String serverProperyFile;

    @Value("${agent.root-path}")
    private String serverRootPath;

    /**
     * Assigned in init(), so it stays null until then and any earlier getter call fails.
     */
    private ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder;

    @PostConstruct
    void init() throws ConfigurationException {
        log.info("serverProperyFile : {}", serverProperyFile);

        builder =
                new ReloadingFileBasedConfigurationBuilder<>(PropertiesConfiguration.class)
                        .configure(new Parameters().fileBased()
                                .setFile(new File(serverProperyFile)));

        // CONFIGURATION_REQUEST fires on every getConfiguration() call, so each getter call writes
        // one info log line.
        builder.addEventListener(ConfigurationBuilderEvent.CONFIGURATION_REQUEST,
                 new EventListener<Event>() {
                     @Override
                     public void onEvent(Event event) {
                         log.info("builder.getConfiguration() is Called!!");
                     }
                 });

        // The trigger checks the file every second on a scheduler it creates itself, since no
        // executor is passed. A detected change resets the builder, and the next
        // getConfiguration() then reloads the file.
        PeriodicReloadingTrigger configReloadingTrigger = new PeriodicReloadingTrigger(builder.getReloadingController(), null, 1, TimeUnit.SECONDS);
        configReloadingTrigger.start();
    }

    public String getString(final String key) throws ConfigurationException {
        return builder.getConfiguration().getString(key);
    }

    public int getInt(final String key) throws ConfigurationException {
        // A missing key yields 3, not an exception.
        return builder.getConfiguration().getInt(key, 3);
    }

    public String[] getStringArray(final String key) throws ConfigurationException {
        return getStringArray(key, ",");
    }

    /**
     * regExp is a regular expression and entries are not trimmed: "A, B" split on "," gives "A"
     * and " B". String.split drops trailing empty entries, so "A,B," gives two. A missing key
     * returns null.
     */
    public String[] getStringArray(final String key, final String regExp) throws ConfigurationException {
        String value = getString(key);
        return value == null ? null : value.split(regExp);
    }

    public String getServerProperyFile() {
        return serverProperyFile;
    }

    public String getServerRootPath() {
        return serverRootPath;
    }
}

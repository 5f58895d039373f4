/*
 * Boots the Spring application with caching and scheduled tasks enabled, either through main or
 * through the servlet initializer hook when deployed to a servlet container.
 */
package com.renlavio.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableCaching
@EnableScheduling
@SpringBootApplication
public class RenlavioServerApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(RenlavioServerApplication.class, args);
	}

    /**
     * Delegates to the default configuration, so a container deployment starts with the same setup
     * as main.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return super.configure(builder);
    }
}

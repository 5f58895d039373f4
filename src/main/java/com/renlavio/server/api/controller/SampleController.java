/*
 * Test endpoint: runs the mapper query through SampleService, prints the posted command, has the
 * service log configuration and member lookups, then echoes the body in a 200 response.
 */
package com.renlavio.server.api.controller;

import com.renlavio.server.api.dto.SampleDto;
import com.renlavio.server.api.dto.base.ApiResponse;
import com.renlavio.server.api.service.SampleService;

import lombok.RequiredArgsConstructor;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RequestMapping("/api")
@RestController
public class SampleController {
	private static final Logger log = LoggerFactory.getLogger(SampleController.class);
	private final SampleService sampleService;
	
	@PostMapping("/sample")
	public ResponseEntity postSample(@RequestBody SampleDto sample) throws ConfigurationException {
		// The query result is only logged, not returned.
		log.debug("sample : {}", sampleService.get());
		// Written to standard output, not the logger, so it appears at any log level.
		System.out.println("command : " + sample.getCommand());
		// A ConfigurationException thrown here leaves the handler before any response is built.
		sampleService.printConfig();
		return new ResponseEntity(ApiResponse.toResponse(200, "OK", sample), HttpStatus.OK);
	}
}

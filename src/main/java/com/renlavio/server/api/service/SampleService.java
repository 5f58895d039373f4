/*
 * Backs the sample endpoint: get passes straight through to the mapper, and printConfig logs two
 * configuration keys, the full member list and one member lookup from MemberService.
 */
package com.renlavio.server.api.service;

import com.renlavio.server.api.mapper.SampleMapper;
import com.renlavio.server.cache.service.MemberService;
import com.renlavio.server.config.ServerConfig;

import lombok.RequiredArgsConstructor;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SampleService {
	private static final Logger log = LoggerFactory.getLogger(SampleService.class);
	private final SampleMapper sampleMapper;
	private final ServerConfig serverConfig;
	private final MemberService memberService;
	
	public int get() {
		return sampleMapper.get();
	}
	
	/**
	 * Runs the lookups in order, so a ConfigurationException from any call skips the log lines
	 * after it.
	 */
	public void printConfig() throws ConfigurationException {
		log.info("server.run : {}", serverConfig.getString("server.run"));
		log.info("sms.queue.count : {}", serverConfig.getInt("sms.queue.count"));
		log.info("member list : {}", memberService.list());
		log.info("member get : {}", memberService.get("testmember01"));
	}
}

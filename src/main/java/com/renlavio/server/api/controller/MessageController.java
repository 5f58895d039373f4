/*
 * Accepts posted message bodies and passes those with service type "4" to the worker found under
 * "SMS", which queues them; every request gets a 200 response echoing the body.
 */
package com.renlavio.server.api.controller;

import com.renlavio.server.api.dto.base.ApiResponse;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.enums.QueueTypeWorker;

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
@RequestMapping("/api/message")
@RestController
public class MessageController {
	private static final Logger log = LoggerFactory.getLogger(MessageController.class);

	@PostMapping("/save")
	public ResponseEntity saveMessage(@RequestBody BasicMessageDto reqDto) throws ConfigurationException {
		log.debug("BasicMessageDto : {}", reqDto);
		// A null service type, or any value other than "4", skips queuing, and the caller still
		// sees OK.
		if (reqDto.getServiceType() != null && reqDto.getServiceType().equals("4")) {
			QueueTypeWorker worker = QueueTypeWorker.find("SMS");
			// With no worker found, the message is dropped without failing the request.
			if (worker != null) {
				// Diagnostic only: logs what isExistQueue reports for "SMS01" without affecting
				// the push.
				log.debug("queue size : {}", worker.isExistQueue("SMS01"));

				worker.pushQueue(reqDto);
			}
		}
		return new ResponseEntity(ApiResponse.toResponse(200, "OK", reqDto), HttpStatus.OK);
	}
}

/*
 * Gives each queue kind one mutable, process-wide slot that holds an untyped service object.
 */
package com.renlavio.server.queue.enums;

public enum QueueService {
	SMS_QUEUE_SERVICE,
	LMS_QUEUE_SERVICE,
	MMS_QUEUE_SERVICE,
	KAT_QUEUE_SERVICE,
	KFT_QUEUE_SERVICE;

	private Object service;

	public void setService(Object service) {
		this.service = service;
	}

	public Object getService() {
		return service;
	}
}

/*
 * Contract that each per-channel queue service implements: managing queues in its file queue pool,
 * pushing messages to them, saving a message to its table, and running an in-memory queue.
 */
package com.renlavio.server.queue.service;

import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.pool.WriteQueue;

public interface QueueAction {
	int getQueueSize();
	boolean isExistQueue(String queueName);
	void removeQueue(String queueName);
	void addQueue(WriteQueue writeQueue);
	void pushQueue(BasicMessageDto basicMessageDto);
	int saveMessageToTable(BasicMessageDto basicMessageDto);
	void memoryEnQueue(BasicMessageDto basicMessageDto);
	BasicMessageDto memoryDeQueue();
	int getMemorySize();
	boolean isMemoryEmpty();
}

/*
 * Keeps messages in memory in first-in, first-out order, in one instance shared by the process.
 * Every method locks msgMonitor; memoryDeQueue returns null when empty and never waits.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.dto.BasicMessageDto;

import java.util.LinkedList;

public class SmsMemoryQueue {
	private final Object msgMonitor = new Object();
	private final LinkedList<BasicMessageDto> msgQueue = new LinkedList<BasicMessageDto>();
	private static SmsMemoryQueue memoryQueue = null;
	
	/**
	 * Created on first call; the class lock makes every caller get the same instance.
	 */
	public synchronized static SmsMemoryQueue getInstance() {
		if(memoryQueue == null) memoryQueue = new SmsMemoryQueue();
		return memoryQueue;
	}
	
	public void memoryEnQueue(BasicMessageDto data) {
		synchronized(msgMonitor) {
			msgQueue.addLast(data);
		}
	}
	public BasicMessageDto memoryDeQueue() {
		synchronized(msgMonitor) {
			if(msgQueue.isEmpty()) {
				return null;
			} else {
				return msgQueue.removeFirst();
			}
		}
	}
	public int getMemorySize() {
		synchronized(msgMonitor) {
			return msgQueue.size();
		}
	}
	public boolean isMemoryEmpty() {
		synchronized(msgMonitor) {
			return msgQueue.isEmpty();
		}
	}
}

/*
 * One shared QueuePool for SMS write queues, created on the first getInstance call.
 */
package com.renlavio.server.queue.pool;

public class SmsQueuePool extends QueuePool {
	private static SmsQueuePool queueInstance = null;
	
	private SmsQueuePool() {}
	public synchronized static SmsQueuePool getInstance() {
		if(queueInstance == null) queueInstance = new SmsQueuePool();
		return queueInstance;
	}
}

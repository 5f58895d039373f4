/*
 * Hands each pushed message to one of a list of write queues in turn, round-robin. Every method
 * locks lockMonitor, so adding, removing, counting and pushing never overlap. A pusher that finds
 * the list empty waits on lockMonitor until addQueue puts a queue in and wakes it. Subclasses
 * supply the shared instance.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.dto.BasicMessageDto;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueuePool {
	private static final Logger log = LoggerFactory.getLogger(QueuePool.class);
	
	protected final Object lockMonitor = new Object();
	/**
	 * Queues are kept in the order they were added, and that order is the round-robin order.
	 */
	protected final LinkedList<WriteQueue> queuePool = new LinkedList<WriteQueue>();
	protected WriteQueue queue = null;
	/**
	 * Position of the next queue to use; it can point past the end after removals, which pushQueue
	 * handles.
	 */
	protected int queueIndex = 0;

	public QueuePool() {
	}
	public int getQueueSize() {
		synchronized(lockMonitor) {
			return queuePool.size();
		}
	}
	public boolean isExistQueue(String name) {
		synchronized(lockMonitor) {
			boolean isExist = false;
			Iterator<WriteQueue> iter = queuePool.iterator();
			while(iter.hasNext()) {
				WriteQueue queue = iter.next();
				// name must not be null, or equals throws NullPointerException.
				if(name.equals(queue.getQueueName())) {
					isExist = true;
					break;
				}
			}
			return isExist;
		}
	}
	public void removeQueue(String name) {
		synchronized(lockMonitor) {
			for(int loopCnt=0; loopCnt < queuePool.size(); loopCnt++) {
				queue = queuePool.get(loopCnt);
				if(name.equals(queue.getQueueName())) {
					// Only the first queue with this name is removed; the break stops the loop
					// before the shifted indexes are visited.
					queuePool.remove(loopCnt);
					System.out.println("[" + queue.getQueueInfo().getServiceType() + " Queue] [" + queue.getQueueName() + " is Removed]");
					break;
				}
			}
		}
	}
	public void addQueue(WriteQueue queue) {
		synchronized(lockMonitor) {
			if(queue != null) {
				queuePool.addLast(queue);
				// Wakes every thread blocked in pushQueue because the list was empty.
				lockMonitor.notifyAll();
			}
		}
	}
	public void pushQueue(BasicMessageDto data) throws Exception {
		synchronized(lockMonitor) {
			// Waits until a queue is added. An interrupt (the caller's pool shutting down) ends the
			// wait with the exception, as no queue may be there to take the message.
			while(queuePool.isEmpty()) {
				try {
					lockMonitor.wait();
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
			
			// Wraps to the front: with 3 queues and queueIndex 3, message goes to queue 0; if a
			// queue was removed leaving 2 and queueIndex is 2, it also restarts at 0.
			if (queueIndex >= queuePool.size()) { queueIndex = 0; }
			queue = queuePool.get(queueIndex);
			log.info("Adding queue : {}, Data : {}", queue.getQueueName(), data);
			queue.pushMessageToBuffer(data);
			
			queueIndex++;
		}
	}
}

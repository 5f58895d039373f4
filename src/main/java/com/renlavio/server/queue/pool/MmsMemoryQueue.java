/*
 * Buffers message DTOs in memory in first-in, first-out order: memoryEnQueue appends at the tail
 * and memoryDeQueue takes from the head. getInstance lazily creates one shared instance under the
 * class lock.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.dto.BasicMessageDto;

import java.util.LinkedList;

/**
 * 멀티 메시지를 일시적으로 저장하는 메모리큐
 */
public class MmsMemoryQueue {
    /**
     * Every method locks this monitor, so concurrent producers and consumers never see the list
     * mid-update.
     */
    private final Object msgMonitor = new Object();
    private final LinkedList<BasicMessageDto> msgQueue = new LinkedList<>();

    private static MmsMemoryQueue memoryQueue;

    public static synchronized MmsMemoryQueue getInstance() {
        if(memoryQueue == null) {
            memoryQueue = new MmsMemoryQueue();
        }
        return memoryQueue;
    }

    public void memoryEnQueue(BasicMessageDto data) {
        synchronized (msgMonitor) {
            this.msgQueue.addLast(data);
        }
    }

    /**
     * Returns null when empty instead of throwing, so callers poll and must check for null.
     */
    public BasicMessageDto memoryDeQueue() {
        synchronized (msgMonitor) {
            if(msgQueue.isEmpty()) {
                return null;
            } else {
                return this.msgQueue.removeFirst();
            }
        }
    }

    public int getMemorySize() {
        synchronized (msgMonitor) {
            return this.msgQueue.size();
        }
    }

    public boolean isMemoryEmpty() {
        synchronized (msgMonitor) {
            return this.msgQueue.isEmpty();
        }
    }
}

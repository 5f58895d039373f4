/*
 * Lazily created QueuePool singleton. The private constructor makes getInstance the only way to
 * obtain it.
 */
package com.renlavio.server.queue.pool;

/**
 * 멀티
 */
public class MmsQueuePool extends QueuePool {

    private static MmsQueuePool queueInstance = null;

    private MmsQueuePool() {

    }

    public static synchronized MmsQueuePool getInstance() {
        if (queueInstance == null) {
            queueInstance = new MmsQueuePool();
        }
        return queueInstance;
    }
}

/*
 * Lazily created QueuePool singleton. The private constructor makes getInstance the only way to
 * obtain it.
 */
package com.renlavio.server.queue.pool;

/**
 * 장문
 */
public class LmsQueuePool extends QueuePool {

    private static LmsQueuePool queueInstance = null;

    private LmsQueuePool() {

    }

    public static synchronized LmsQueuePool getInstance() {
        if (queueInstance == null) {
            queueInstance = new LmsQueuePool();
        }
        return queueInstance;
    }
}

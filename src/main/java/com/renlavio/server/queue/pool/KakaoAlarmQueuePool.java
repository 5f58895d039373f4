/*
 * Lazily created QueuePool singleton. The private constructor makes getInstance the only way to
 * obtain it, and getInstance is synchronized so two threads cannot both create one.
 */
package com.renlavio.server.queue.pool;

/**
 * 알림톡 큐풀
 */
public class KakaoAlarmQueuePool extends QueuePool {

    private static KakaoAlarmQueuePool queueInstance = null;

    private KakaoAlarmQueuePool() {

    }

    public static synchronized KakaoAlarmQueuePool getInstance() {
        if (queueInstance == null) {
            queueInstance = new KakaoAlarmQueuePool();
        }
        return queueInstance;
    }
}

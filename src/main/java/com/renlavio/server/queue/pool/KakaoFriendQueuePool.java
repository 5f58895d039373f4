/*
 * Lazily created QueuePool singleton. The private constructor makes getInstance the only way to
 * obtain it, and getInstance is synchronized so two threads cannot both create one.
 */
package com.renlavio.server.queue.pool;

/**
 * 친구톡 큐풀
 */
public class KakaoFriendQueuePool extends QueuePool {

    private static KakaoFriendQueuePool queueInstance = null;

    private KakaoFriendQueuePool() {

    }

    public static synchronized KakaoFriendQueuePool getInstance() {
        if (queueInstance == null) {
            queueInstance = new KakaoFriendQueuePool();
        }
        return queueInstance;
    }
}

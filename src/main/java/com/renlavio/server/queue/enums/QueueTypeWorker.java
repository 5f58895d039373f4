/*
 * Maps each message type code to the service registered for it, so callers can pick a type by its
 * string and drive its queues without knowing the concrete service class. Every constant overrides
 * the same ten abstract operations. Each override reads the object stored in the matching
 * QueueService slot, casts it to that type's service class and forwards the call with its
 * arguments and result unchanged. Those QueueService slots are the only shared state, so each must
 * be filled by setService with the right service object before any operation on its type runs. The
 * static find turns a type string into a constant.
 */
package com.renlavio.server.queue.enums;

import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.pool.WriteQueue;
import com.renlavio.server.queue.service.KakaoAlarmQueueService;
import com.renlavio.server.queue.service.KakaoFriendQueueService;
import com.renlavio.server.queue.service.LmsQueueService;
import com.renlavio.server.queue.service.MmsQueueService;
import com.renlavio.server.queue.service.SmsQueueService;

import java.util.EnumSet;

/**
 * Constants are reached by their type string through find, so each constructor argument must stay
 * unique; with duplicates, find would return only the first match in declaration order.
 */
public enum QueueTypeWorker {

    /**
     * SMS operations go to SMS_QUEUE_SERVICE, which must hold an SmsQueueService: another class
     * makes each call throw ClassCastException, and an unset slot makes it throw
     * NullPointerException.
     */
    MSG_TYPE_SMS ("SMS") {
        @Override
        public int getQueueSize(){
            // The service is read from its slot on every call rather than cached in the constant,
            // so a later setService takes effect on the very next operation.
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.getQueueSize();
        }

        @Override
        public boolean isExistQueue(String name) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.isExistQueue(name);
        }

        @Override
        public void removeQueue(String name) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            smsQueueService.removeQueue(name);
        }

        // Adding takes the WriteQueue object itself, while the existence check and removal above
        // take only a name string.
        @Override
        public void addQueue(WriteQueue queue) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            smsQueueService.addQueue(queue);
        }

        // pushQueue, saveMessageToTable and memoryEnQueue each take a message but are separate
        // service calls; the caller chooses the path, and this enum adds no routing between them.
        @Override
        public void pushQueue(BasicMessageDto data) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            smsQueueService.pushQueue(data);
        }

        // The int is passed back exactly as the service returns it, so its meaning is set by the
        // service class, not here.
        @Override
        public int saveMessageToTable(BasicMessageDto data) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.saveMessageToTable(data);
        }

        @Override
        public void memoryEnQueue(BasicMessageDto data) {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            smsQueueService.memoryEnQueue(data);
        }

        // The dequeued message is returned unchanged, including whatever the service yields when
        // its memory store is empty; callers can ask isMemoryEmpty first.
        @Override
        public BasicMessageDto memoryDeQueue() {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.memoryDeQueue();
        }

        @Override
        public int getMemorySize() {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.getMemorySize();
        }

        @Override
        public boolean isMemoryEmpty() {
            SmsQueueService smsQueueService = (SmsQueueService) QueueService.SMS_QUEUE_SERVICE.getService();
            return smsQueueService.isMemoryEmpty();
        }
    },
    /**
     * Same ten forwards as SMS, bound to LMS_QUEUE_SERVICE, which must hold an LmsQueueService; a
     * change to one constant's bodies has to be repeated in the other four to keep them aligned.
     */
    MSG_TYPE_LMS ("LMS") {
        @Override
        public int getQueueSize(){
            // As with SMS, a slot that is unset or holds another class fails here, before the
            // service is reached.
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.getQueueSize();
        }

        @Override
        public boolean isExistQueue(String name) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.isExistQueue(name);
        }

        @Override
        public void removeQueue(String name) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            lmsQueueService.removeQueue(name);
        }

        @Override
        public void addQueue(WriteQueue queue) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            lmsQueueService.addQueue(queue);
        }

        @Override
        public void pushQueue(BasicMessageDto data) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            lmsQueueService.pushQueue(data);
        }

        @Override
        public int saveMessageToTable(BasicMessageDto data) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.saveMessageToTable(data);
        }

        @Override
        public void memoryEnQueue(BasicMessageDto data) {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            lmsQueueService.memoryEnQueue(data);
        }

        @Override
        public BasicMessageDto memoryDeQueue() {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.memoryDeQueue();
        }

        @Override
        public int getMemorySize() {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.getMemorySize();
        }

        @Override
        public boolean isMemoryEmpty() {
            LmsQueueService lmsQueueService = (LmsQueueService) QueueService.LMS_QUEUE_SERVICE.getService();
            return lmsQueueService.isMemoryEmpty();
        }
    },
    /**
     * MMS forwards go to MMS_QUEUE_SERVICE, which must hold an MmsQueueService for the casts in
     * every method below to succeed.
     */
    MSG_TYPE_MMS("MMS") {
        @Override
        public int getQueueSize(){
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.getQueueSize();
        }

        @Override
        public boolean isExistQueue(String name) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.isExistQueue(name);
        }

        @Override
        public void removeQueue(String name) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            mmsQueueService.removeQueue(name);
        }

        @Override
        public void addQueue(WriteQueue queue) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            mmsQueueService.addQueue(queue);
        }

        @Override
        public void pushQueue(BasicMessageDto data) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            mmsQueueService.pushQueue(data);
        }

        // Storing to a table and enqueuing in memory stay independent here; this body does not
        // also enqueue the message it saves.
        @Override
        public int saveMessageToTable(BasicMessageDto data) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.saveMessageToTable(data);
        }

        @Override
        public void memoryEnQueue(BasicMessageDto data) {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            mmsQueueService.memoryEnQueue(data);
        }

        @Override
        public BasicMessageDto memoryDeQueue() {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.memoryDeQueue();
        }

        @Override
        public int getMemorySize() {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.getMemorySize();
        }

        @Override
        public boolean isMemoryEmpty() {
            MmsQueueService mmsQueueService = (MmsQueueService) QueueService.MMS_QUEUE_SERVICE.getService();
            return mmsQueueService.isMemoryEmpty();
        }
    },
    /**
     * KAT forwards read KAT_QUEUE_SERVICE and cast it to the alarm queue service class named
     * below, so that slot must be filled with an instance of it.
     */
    MSG_TYPE_KAT("KAT") {
        @Override
        public int getQueueSize(){
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.getQueueSize();
        }

        @Override
        public boolean isExistQueue(String name) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.isExistQueue(name);
        }

        @Override
        public void removeQueue(String name) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            kakaoAlarmQueueService.removeQueue(name);
        }

        @Override
        public void addQueue(WriteQueue queue) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            kakaoAlarmQueueService.addQueue(queue);
        }

        // Like every push here, the message goes only to this type's service; no other constant
        // sees it.
        @Override
        public void pushQueue(BasicMessageDto data) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            kakaoAlarmQueueService.pushQueue(data);
        }

        @Override
        public int saveMessageToTable(BasicMessageDto data) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.saveMessageToTable(data);
        }

        @Override
        public void memoryEnQueue(BasicMessageDto data) {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            kakaoAlarmQueueService.memoryEnQueue(data);
        }

        @Override
        public BasicMessageDto memoryDeQueue() {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.memoryDeQueue();
        }

        @Override
        public int getMemorySize() {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.getMemorySize();
        }

        @Override
        public boolean isMemoryEmpty() {
            KakaoAlarmQueueService kakaoAlarmQueueService = (KakaoAlarmQueueService) QueueService.KAT_QUEUE_SERVICE.getService();
            return kakaoAlarmQueueService.isMemoryEmpty();
        }
    },
    /**
     * KFT forwards read KFT_QUEUE_SERVICE and cast it to the friend queue service class named
     * below, so that slot must be filled with an instance of it.
     */
    MSG_TYPE_KFT("KFT") {
        @Override
        public int getQueueSize(){
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            return kakaoFriendQueueService.getQueueSize();
        }

        @Override
        public boolean isExistQueue(String name) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            return kakaoFriendQueueService.isExistQueue(name);
        }

        @Override
        public void removeQueue(String name) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            kakaoFriendQueueService.removeQueue(name);
        }

        @Override
        public void addQueue(WriteQueue queue) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            kakaoFriendQueueService.addQueue(queue);
        }

        @Override
        public void pushQueue(BasicMessageDto data) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            kakaoFriendQueueService.pushQueue(data);
        }

        @Override
        public int saveMessageToTable(BasicMessageDto data) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            return kakaoFriendQueueService.saveMessageToTable(data);
        }

        @Override
        public void memoryEnQueue(BasicMessageDto data) {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            kakaoFriendQueueService.memoryEnQueue(data);
        }

        // Each constant reads only its own slot, so messages enqueued under one type are never
        // dequeued through another type's constant.
        @Override
        public BasicMessageDto memoryDeQueue() {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            return kakaoFriendQueueService.memoryDeQueue();
        }

        @Override
        public int getMemorySize() {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            return kakaoFriendQueueService.getMemorySize();
        }

        @Override
        public boolean isMemoryEmpty() {
            KakaoFriendQueueService kakaoFriendQueueService = (KakaoFriendQueueService) QueueService.KFT_QUEUE_SERVICE.getService();
            // Last forward of KFT; like every override it returns the service's answer without
            // adding checks of its own.
            return kakaoFriendQueueService.isMemoryEmpty();
        }
    };

    /**
     * The code that find matches against, for example "KFT" for MSG_TYPE_KFT; it is set once in
     * the constructor and never changed.
     */
    private final String type;

    QueueTypeWorker(final String name) { this.type = name; }

    public String getType() { return type; }

    /**
     * Scans constants in declaration order and returns the first whose code equals type exactly.
     * For example, find("MMS") yields MSG_TYPE_MMS, while find("mms") or find("") yields null
     * because matching is case-sensitive and whole-string. A null type throws
     * NullPointerException, since equals is called on the argument.
     */
    public static QueueTypeWorker find(String type) {
        for(QueueTypeWorker queueTypeWorker: EnumSet.allOf(QueueTypeWorker.class))
            if(type.equals(queueTypeWorker.getType()))
                return queueTypeWorker;
        // An unknown code gives null rather than an exception, so a caller that calls a method on
        // the result without checking fails at that call.
        return null;
    }

    /**
     * Each abstract operation is implemented by all five constants as a direct forward to that
     * constant's service, so adding one here needs an override in every constant.
     */
    public abstract int getQueueSize();
    public abstract boolean isExistQueue(String name);
    public abstract void removeQueue(String name);
    public abstract void addQueue(WriteQueue queue);
    /**
     * pushQueue receives a message, while addQueue above registers a whole WriteQueue; they are
     * distinct service entry points and neither calls the other here.
     */
    public abstract void pushQueue(BasicMessageDto data);
    public abstract int saveMessageToTable(BasicMessageDto data);
    /**
     * The four memory operations act on the service's memory store and are forwarded one by one;
     * this enum never combines their results with the queue operations above.
     */
    public abstract void memoryEnQueue(BasicMessageDto data);
    public abstract BasicMessageDto memoryDeQueue();
    /**
     * getMemorySize and isMemoryEmpty are separate service calls, so their answers are not derived
     * from each other here and may be read at different moments under concurrent use.
     */
    public abstract int getMemorySize();
    public abstract boolean isMemoryEmpty();
}

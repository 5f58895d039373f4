/*
 * Changes run settings while the server is running and checks that collectors and queue services
 * follow them. setProperty flips RUN_FLAG values, and the tests then watch the port, the open
 * connection, the queue registry in QueueTypeWorker, the log files and the database rows. Each
 * test puts the flags or the renamed table back in a finally block, so later tests find the
 * services running. One test writes a queue file and its read-state XML by hand, dated the day
 * before.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.queue.enums.QueueTypeWorker;
import com.renlavio.server.queue.pool.KakaoFriendWriteQueue;
import com.renlavio.server.server.packet.LmsMessage;
import com.renlavio.server.server.packet.SmsMessage;
import com.renlavio.server.server.service.PropertyLoader;
import com.renlavio.server.util.CommonUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class LiveSettingsTest extends ServerTestSupport {
    /**
     * Counts TB_SMS_MSG rows for one message id; it serves both as an absence check and as a wait
     * target.
     */
    static final String SMS_COUNT = "SELECT COUNT(*) FROM TB_SMS_MSG WHERE USER_MSG_ID = ?";

    @Autowired
    TestRestTemplate rest;

    /**
     * With both flags set to N, the port stops listening, the bound client is dropped, and SMS01
     * leaves the queue registry. A REST save sent at that point must not reach the table within
     * three seconds. After both flags return to Y, a TCP deliver and the pending REST save must
     * each produce one row.
     */
    @Test
    void collectorAndQueueServiceStopOnNAndStartAgainOnY() throws Exception {
        addMember("live01", "key01");
        CompletableFuture<?> pending;
        try (GatewayClient client = CollectorTest.bound(CollectorTest.SMS, "live01")) {
            setProperty("SMS_COLLECTOR.RUN_FLAG", "N");
            setProperty("SMS01.RUN_FLAG", "N");

            assertThat(waitFor(15, () -> !listens(CollectorTest.SMS))).isTrue();
            assertThat(client.closedWithin(5000)).isTrue();
            assertThat(waitFor(15, () -> !QueueTypeWorker.MSG_TYPE_SMS.isExistQueue("SMS01"))).isTrue();

            Map<String, String> message = ServerStartTest.smsRequest("LIVE-REST", "4");
            // runAsync lets the test carry on while the REST call is still outstanding;
            // pending.get later rethrows any failure of that call.
            pending = CompletableFuture.runAsync(() -> rest.postForEntity("/api/message/save", message, Map.class));
            Thread.sleep(3000);
            assertThat(jdbc.queryForObject(SMS_COUNT, Integer.class, "LIVE-REST")).isZero();
        } finally {
            // Restored in finally, so a failed assertion does not leave SMS stopped for the tests
            // that follow.
            setProperty("SMS01.RUN_FLAG", "Y");
            setProperty("SMS_COLLECTOR.RUN_FLAG", "Y");
        }

        assertThat(waitFor(20, () -> listens(CollectorTest.SMS))).isTrue();
        try (GatewayClient client = CollectorTest.bound(CollectorTest.SMS, "live01")) {
            ByteBuffer packet = GatewayClient.deliver(SmsMessage.DELIVER_SMS_BODY_LENGTH, "LIVE-TCP");
            SmsMessage.putMessageForDeliver(packet, "after restart");
            client.send(packet);
            // The ack is read and discarded; this part asserts only the row.
            client.readPacket();
            assertThat(waitFor(15, () -> jdbc.queryForObject(SMS_COUNT, Integer.class, "LIVE-TCP") == 1)).isTrue();
        }
        // The REST call must have finished before its row is counted.
        pending.get();
        assertThat(waitFor(15, () -> jdbc.queryForObject(SMS_COUNT, Integer.class, "LIVE-REST") == 1)).isTrue();
    }

    /**
     * While another socket holds the KAT port, turning the collector back on must log one to three
     * BindException lines in five seconds, which matches a retry every few seconds. Once the
     * socket closes, a bind must succeed.
     */
    @Test
    void aCollectorWhosePortIsTakenTriesAgainEveryFewSecondsAndStartsOnceItIsFree() throws Exception {
        addMember("taken01", "key01");
        // The collector's log file for today, named with CommonUtil.getTargetDay(0).
        Path log = Path.of(ROOT + "/log/KAT_COLLECTOR_" + CommonUtil.getTargetDay(0) + ".log");
        try {
            setProperty("KAT_COLLECTOR.RUN_FLAG", "N");
            assertThat(waitFor(15, () -> !listens(CollectorTest.KAT))).isTrue();
            try (ServerSocket taken = new ServerSocket(CollectorTest.KAT)) {
                setProperty("KAT_COLLECTOR.RUN_FLAG", "Y");
                Thread.sleep(5000);
                // Only lines containing "] java.net.BindException" are counted, so other log lines
                // about the port are not taken for retries.
                long failures = Files.readAllLines(log).stream().filter(line -> line.contains("] java.net.BindException")).count();
                assertThat(failures).isBetween(1L, 3L);
            }
        } finally {
            setProperty("KAT_COLLECTOR.RUN_FLAG", "Y");
        }
        // bound waits for the port to listen again after the blocking socket is closed.
        CollectorTest.bound(CollectorTest.KAT, "taken01").close();
    }

    /**
     * With the table renamed, the save fails and LMS01 restarts. Afterwards the LMS registry must
     * hold exactly one queue, which shows the failed service released its queue before registering
     * again.
     */
    @Test
    void aQueueServiceThatFailsReleasesItsQueueBeforeItStartsAgain() throws Exception {
        addMember("fail01", "key01");
        // The rename happens before the deliver, and the finally block renames the table back so
        // other LMS tests find it.
        jdbc.execute("RENAME TABLE TB_LMS_MSG TO TB_LMS_MSG_AWAY");
        try (GatewayClient client = CollectorTest.bound(CollectorTest.LMS, "fail01")) {
            ByteBuffer packet = GatewayClient.deliver(LmsMessage.DELIVER_LMS_BODY_LENGTH, "FAIL-1");
            LmsMessage.putSubjectForDeliver(packet, "subject");
            LmsMessage.putMessageForDeliver(packet, "message");
            client.send(packet);
            client.readPacket();
            // the save fails, LMS01 stops and starts again
            Thread.sleep(6000);
            assertThat(QueueTypeWorker.MSG_TYPE_LMS.getQueueSize()).isEqualTo(1);
        } finally {
            jdbc.execute("RENAME TABLE TB_LMS_MSG_AWAY TO TB_LMS_MSG");
        }
    }

    /**
     * The key is appended to the live properties file and read without a restart. While the system
     * property is unset, $WORK_HOME stays literal.
     */
    @Test
    void workHomeInAValueIsReplacedAsPlainText() throws Exception {
        Files.writeString(Path.of(PROPS), "\ntest.home=$WORK_HOME/queue\n", StandardOpenOption.APPEND);
        assertThat(waitFor(5, () -> PropertyLoader.get("test.home") != null)).isTrue();
        assertThat(PropertyLoader.get("test.home")).isEqualTo("$WORK_HOME/queue");
        // This value contains $1 and backslashes, so the expected result checks that they come
        // through as plain characters, not as a group reference or escapes.
        System.setProperty("WORK_HOME", "C:\\renlavio\\$1");
        try {
            assertThat(PropertyLoader.get("test.home")).isEqualTo("C:\\renlavio\\$1/queue");
        } finally {
            // Cleared so that other tests see WORK_HOME unset.
            System.clearProperty("WORK_HOME");
        }
    }

    /**
     * With KFT01 stopped, the test rewrites its files to hold three records, stamps the previous
     * day over the start of the queue file, and records one pop. On restart the service must save
     * only the two unread records and stamp the file with today.
     */
    @Test
    void queueLeftFromTheDayBeforeIsCarriedOverWhenItsServiceStarts() throws Exception {
        String yesterday = CommonUtil.getTargetDay(-24);
        File queueFile = new File(ROOT + "/queue/kft/KFT01.queue");
        File readFile = new File(ROOT + "/queue/kft/KFT01_Read.xml");
        try {
            setProperty("KFT01.RUN_FLAG", "N");
            // The service must have released KFT01 before its files are deleted and rewritten;
            // both deletes must succeed, and && skips the second delete if the first fails.
            assertThat(waitFor(15, () -> !QueueTypeWorker.MSG_TYPE_KFT.isExistQueue("KFT01"))).isTrue();

            // yesterday's queue: three records, the first of them already read
            assertThat(queueFile.delete() && readFile.delete()).isTrue();
            KakaoFriendWriteQueue queue = new KakaoFriendWriteQueue(QueueInfo.builder()
                    .queuePath("queue/kft").queueName("KFT01").serviceType("KFT").build());
            queue.initQueue();
            for (String msgId : new String[] {"OLD-READ", "OLD-1", "OLD-2"}) {
                queue.pushMessageToBuffer(friendTalk(msgId));
            }
            queue.close();
            // In rw mode RandomAccessFile writes from offset 0 without truncating, so only the
            // leading day value changes and the records stay intact.
            try (RandomAccessFile file = new RandomAccessFile(queueFile, "rw")) {
                file.write(yesterday.getBytes());
            }
            // popCounter 1 marks OLD-READ as already taken, so only OLD-1 and OLD-2 should be
            // saved.
            Files.writeString(readFile.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ReadQueue><createDate>"
                    + yesterday + "</createDate><popCounter>1</popCounter></ReadQueue>\n");
        } finally {
            // Turning the service on here is what starts the carry-over.
            setProperty("KFT01.RUN_FLAG", "Y");
        }

        String count = "SELECT COUNT(*) FROM TB_KFT_MSG WHERE USER_MSG_ID = ?";
        // Waits for the last record, then two more seconds, so a second save of any record would
        // show up in the counts.
        assertThat(waitFor(20, () -> jdbc.queryForObject(count, Integer.class, "OLD-2") > 0)).isTrue();
        Thread.sleep(2000);
        assertThat(jdbc.queryForObject(count, Integer.class, "OLD-1")).isEqualTo(1);
        assertThat(jdbc.queryForObject(count, Integer.class, "OLD-2")).isEqualTo(1);
        assertThat(jdbc.queryForObject(count, Integer.class, "OLD-READ")).isZero();
        assertThat(new String(Files.readAllBytes(queueFile.toPath()), 0, 8)).isEqualTo(CommonUtil.getTargetDay(0));
    }

    /**
     * Fills every field a friend-talk record carries and leaves the reserve time null.
     */
    private static BasicMessageDto friendTalk(String msgId) {
        BasicMessageDto dto = new BasicMessageDto();
        dto.setUserId("carry01");
        dto.setUnitCost("10.4");
        dto.setUserMsgID(msgId);
        dto.setServiceType("4");
        dto.setUserSender("0212345678");
        dto.setUserReceiver("01012345678");
        dto.setRequestDt("20261216120000");
        dto.setReserveDt(null);
        dto.setUserSubject("carried");
        dto.setUserMessage("from yesterday");
        dto.setKakaoSenderKey("sender-key-1");
        dto.setKakaoTemplateCode("TEMPLATE_01");
        dto.setKakaoJsonFile("none.json");
        return dto;
    }
}

/*
 * Exercises the file queues directly, without the server, under ServerTestSupport.ROOT. One test
 * pairs an SMS write queue and an SMS read queue on the same QueueInfo, so records pushed by one
 * are popped by the other. The other test writes reports, pops them and reopens the queue to check
 * that its counts persist on disk. Names built from System.nanoTime keep a run from reusing files
 * left by earlier runs.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.queue.pool.SmsReadQueue;
import com.renlavio.server.queue.pool.SmsWriteQueue;
import com.renlavio.server.server.dto.ReportDto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The file queues on their own, under the tests' root path. */
class QueueFileTest {
    static {
        // Set in a static block so ROOTPATH is in place before either test builds a queue.
        System.setProperty("ROOTPATH", ServerTestSupport.ROOT);
    }

    @Test
    void smsQueueKeepsCheckedMessagesInOrderAndDropsInvalidOnes() throws Exception {
        QueueInfo info = QueueInfo.builder().queuePath("unit/sms").queueName("UNIT" + System.nanoTime()).serviceType("SMS").build();
        SmsWriteQueue writeQueue = new SmsWriteQueue(info);
        SmsReadQueue readQueue = new SmsReadQueue(info);
        writeQueue.initQueue();
        readQueue.initQueue();

        // Of the four pushes, the one with an empty request time and the one with 161 characters
        // are dropped. That leaves a push counter of 2, and pops return FIRST, then SECOND, then
        // null.
        writeQueue.pushMessageToBuffer(sms("FIRST", "first text", "20261217120000"));
        writeQueue.pushMessageToBuffer(sms("NO-REQUEST-TIME", "text", ""));
        writeQueue.pushMessageToBuffer(sms("TOO-LONG", "x".repeat(161), "20261217120000"));
        writeQueue.pushMessageToBuffer(sms("SECOND", "second text", "20261217120001"));

        assertThat(writeQueue.getPushCounter()).isEqualTo(2);
        BasicMessageDto first = readQueue.popMessageFromBuffer();
        assertThat(first.getUserMsgID()).isEqualTo("FIRST");
        assertThat(first.getUserMessage()).isEqualTo("first text");
        assertThat(first.getUserId()).isEqualTo("unit01");
        assertThat(first.getRequestDt()).isEqualTo("20261217120000");
        assertThat(first.getReserveDt()).isNull();
        assertThat(readQueue.popMessageFromBuffer().getUserMsgID()).isEqualTo("SECOND");
        assertThat(readQueue.popMessageFromBuffer()).isNull();
        // the read state file is written on every pop and left closed
        assertThat(openFilesOf(new File(info.getReadXMLFileName()))).isZero();
        writeQueue.close();
        readQueue.close();
    }

    /**
     * The report with a null result is dropped. Pop returns the same report again until
     * addReadCounter moves past it.
     */
    @Test
    void reportQueueGivesEachReportUntilItIsReadAndKeepsCountsOnDisk() throws Exception {
        // The remainder mod 100000 keeps the id at "unit" plus no more than five digits.
        String userId = "unit" + System.nanoTime() % 100000;
        String path = ServerTestSupport.ROOT + "/unit/report";
        ReportQueue queue = new ReportQueue(path, userId);
        // Results of five and three characters must come back exactly as given.
        queue.pushReportToQueue(report("LONG-RESULT", "12345"));
        queue.pushReportToQueue(report("INVALID", null));
        queue.pushReportToQueue(report("SHORT-RESULT", "100"));

        assertThat(queue.popReportFromQueue().getRsltCode()).isEqualTo("12345");
        assertThat(queue.popReportFromQueue().getMsgId()).isEqualTo("LONG-RESULT");
        queue.addReadCounter();
        ReportDto last = queue.popReportFromQueue();
        assertThat(last.getMsgId()).isEqualTo("SHORT-RESULT");
        assertThat(last.getRsltCode()).isEqualTo("100");
        queue.close();

        // A new ReportQueue on the same path and user reads the counts back: two written and one
        // read, so SHORT-RESULT comes next.
        ReportQueue reopened = new ReportQueue(path, userId);
        assertThat(reopened.getWriteCounter()).isEqualTo(2);
        assertThat(reopened.popReportFromQueue().getMsgId()).isEqualTo("SHORT-RESULT");
        reopened.addReadCounter();
        assertThat(reopened.popReportFromQueue()).isNull();
        reopened.close();
    }

    /**
     * Counts this process's descriptors whose link target equals the canonical path; entries that
     * cannot be read, such as ones closed during the scan, count as no match.
     */
    private static long openFilesOf(File file) throws IOException {
        Path target = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static BasicMessageDto sms(String msgId, String text, String requestDt) {
        BasicMessageDto dto = new BasicMessageDto();
        dto.setUserId("unit01");
        dto.setUnitCost("10.4");
        dto.setUserMsgID(msgId);
        dto.setServiceType("4");
        dto.setUserSender("0212345678");
        dto.setUserReceiver("01012345678");
        dto.setRequestDt(requestDt);
        dto.setReserveDt(null);
        dto.setUserMessage(text);
        return dto;
    }

    private static ReportDto report(String agentMsgId, String result) {
        ReportDto dto = new ReportDto();
        dto.setAgentMsgId(agentMsgId);
        dto.setAgentCode("01");
        dto.setRsltDate("20261217120500");
        dto.setRsltNet("KT");
        dto.setRsltCode(result);
        return dto;
    }
}

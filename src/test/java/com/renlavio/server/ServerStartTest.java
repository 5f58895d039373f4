/*
 * Runs against the whole server that ServerTestSupport starts once, so every test shares one
 * database, root path and set of listeners, and rows a test inserts stay for the others. The
 * checks cover the open ports and created queue files, the sample endpoint echoing its body while
 * logging, a saved message ending as a row in TB_SMS_MSG, the member cache refreshing after a
 * member row changes, and serial numbers counting up from an empty table.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.cache.service.MemberService;
import com.renlavio.server.cache.service.SerialNoService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@ExtendWith(OutputCaptureExtension.class)
class ServerStartTest extends ServerTestSupport {

    @LocalServerPort
    int httpPort;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    MemberService memberService;

    @Autowired
    SerialNoService serialNoService;

    @Test
    void startListensOnEveryPortAndCreatesQueueFiles() throws Exception {
        assertThat(listens(httpPort)).isTrue();
        // These ports come from the copied properties file with 91xx moved to 92xx; each is polled
        // for up to ten seconds, while the random HTTP port is checked only once.
        for (int port : new int[] {9200, 9201, 9202, 9203, 9204, 9210}) {
            assertThat(waitFor(10, () -> listens(port))).as("port " + port).isTrue();
        }
        // Each queue name maps to ROOT/queue/<name>.queue, e.g.
        // target/test-root/queue/sms/SMS01.queue.
        for (String queue : new String[] {"sms/SMS01", "lms/LMS01", "mms/MMS01", "kat/KAT01", "kft/KFT01"}) {
            assertThat(new File(ROOT + "/queue/" + queue + ".queue")).exists();
        }
    }

    @Test
    void sampleAnswersWithThePostedBodyAfterLoggingConfigAndMembers(CapturedOutput output) {
        ResponseEntity<Map> response = rest.postForEntity("/api/sample", Map.of("command", "hello", "authKey", "k1"), Map.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).containsEntry("code", 200).containsEntry("message", "OK");
        // The data entry of the response body is itself a map holding the posted fields unchanged.
        assertThat((Map<String, Object>) response.getBody().get("data")).containsEntry("command", "hello").containsEntry("authKey", "k1");
        // The captured standard output must show the configuration and member list lines logged
        // while handling the request.
        assertThat(output.getOut()).contains("server.run : Y", "sms.queue.count : 1", "member list : ");
    }

    @Test
    void savedSmsMessageEndsAsRowAndOtherServiceTypeIsNotQueued() throws Exception {
        // The two requests differ only in their id and serviceType; the test expects only
        // serviceType 4 to reach TB_SMS_MSG.
        Map<String, String> other = smsRequest("REST-OTHER", "5");
        Map<String, String> sms = smsRequest("REST-SMS", "4");

        assertThat(rest.postForEntity("/api/message/save", other, Map.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(rest.postForEntity("/api/message/save", sms, Map.class).getStatusCode()).isEqualTo(HttpStatus.OK);

        String count = "SELECT COUNT(*) FROM TB_SMS_MSG WHERE USER_MSG_ID = ?";
        // The row appears some time after the HTTP answer, so the count is polled for up to 15
        // seconds until exactly one row exists.
        assertThat(waitFor(15, () -> jdbc.queryForObject(count, Integer.class, "REST-SMS") == 1)).isTrue();
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM TB_SMS_MSG WHERE USER_MSG_ID = 'REST-SMS'");
        // Both the message id and the group id get a generated prefix, MSGID and MGRP.
        assertThat((String) row.get("ID")).startsWith("MSGID");
        assertThat((String) row.get("MSG_GROUP_ID")).startsWith("MGRP");
        assertThat(row.get("USER_MESSAGE")).isEqualTo("rest message");
        // the queue is read in order, so the earlier message would stand before the later one
        assertThat(jdbc.queryForObject(count, Integer.class, "REST-OTHER")).isZero();
    }

    @Test
    void scheduleClearsMemberCacheAfterMemberRowChanges() throws Exception {
        addMember("cachemember", "key-before");
        assertThat(memberService.get("cachemember").getAccessKey()).isEqualTo("key-before");

        Thread.sleep(1100); // the modification time counts in seconds
        jdbc.update("UPDATE TB_MEMBER SET ACCESS_KEY = 'key-after' WHERE MBER_ID = 'cachemember'");

        // Nothing in the test clears the cache, so the new key shows only once the scheduled check
        // notices the changed row.
        assertThat(waitFor(15, () -> "key-after".equals(memberService.get("cachemember").getAccessKey()))).isTrue();
    }

    @Test
    void serialNumberIsCreatedOnEmptyTableThenCountsUp() {
        // Emptying the table makes the next call create the counter row, so the numbering restarts
        // at 1.
        jdbc.update("DELETE FROM TB_SERIAL_NO");

        // The number is zero-padded to 15 digits after MSGID, giving 20 characters.
        assertThat(serialNoService.getSerialNo()).isEqualTo("MSGID000000000000001");
        assertThat(serialNoService.getSerialNo()).isEqualTo("MSGID000000000000002");
        // The table keeps a single row holding the last number issued rather than one row per
        // call.
        assertThat(jdbc.queryForList("SELECT SERIAL_NO FROM TB_SERIAL_NO", Long.class)).isEqualTo(List.of(2L));
    }

    static Map<String, String> smsRequest(String userMsgId, String serviceType) {
        return Map.of("userId", "restuser", "unitCost", "10.4", "userMsgID", userMsgId, "serviceType", serviceType,
                "userSender", "0212345678", "userReceiver", "01012345678", "requestDt", "20261217120000",
                "userMessage", "rest message");
    }
}

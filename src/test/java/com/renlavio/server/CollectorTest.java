/*
 * Drives the collector ports over TCP with GatewayClient and checks both the replies and the rows
 * the server writes to the database. Each test registers a member with addMember, waits for the
 * port to listen, binds, sends deliver packets built with the server's own packet classes and
 * reads the ack. savedRow waits for exactly one row with the message id before reading it, so a
 * row written after the ack is still found. The port constants and bound are reused by
 * LiveSettingsTest and ReporterTest.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.server.packet.CommonMessage;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.KakaoMessage;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.LmsMessage;
import com.renlavio.server.server.packet.MmsMessage;
import com.renlavio.server.server.packet.SmsMessage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectorTest extends ServerTestSupport {
    /**
     * One port per collector; LiveSettingsTest uses these same numbers, so changing one here moves
     * every test that connects to it.
     */
    static final int SMS = 9200, LMS = 9201, MMS = 9202, KAT = 9203, KFT = 9204;

    /**
     * Expects these bind result codes: 20 for a wrong key, 50 for a null password, 00 for the
     * first correct bind, and 60 for a second connection binding the same id while the first is
     * still open.
     */
    @Test
    void smsBindAnswersEachResultCode() throws Exception {
        addMember("bind01", "key01");
        assertThat(waitFor(10, () -> listens(SMS))).isTrue();

        try (GatewayClient wrongKey = new GatewayClient(SMS);
             GatewayClient noPassword = new GatewayClient(SMS);
             GatewayClient first = new GatewayClient(SMS);
             GatewayClient second = new GatewayClient(SMS)) {
            assertThat(wrongKey.bind("bind01", "wrong")).isEqualTo("20");
            // After a rejected bind the server sends nothing more on that connection for two
            // seconds; silentFor also treats a closed stream as silence.
            assertThat(wrongKey.silentFor(2000)).isTrue();
            assertThat(noPassword.bind("bind01", null)).isEqualTo("50");
            assertThat(first.bind("bind01", "key01")).isEqualTo("00");
            assertThat(second.bind("bind01", "key01")).isEqualTo("60");
        }
        // the closed connection frees the id
        try (GatewayClient again = new GatewayClient(SMS)) {
            // bindsWith turns any exception into false, so waitFor keeps retrying on the same
            // connection until a bind answers 00 or the wait runs out.
            assertThat(waitFor(5, () -> bindsWith(again, "bind01", "key01"))).isTrue();
        }
    }

    /**
     * A deliver sent before any bind must get no ack, and the server must end the connection
     * within five seconds; closedWithin also treats a reset as closed.
     */
    @Test
    void deliverBeforeBindClosesTheConnectionUnacked() throws Exception {
        assertThat(waitFor(10, () -> listens(SMS))).isTrue();
        try (GatewayClient client = new GatewayClient(SMS)) {
            ByteBuffer packet = GatewayClient.deliver(SmsMessage.DELIVER_SMS_BODY_LENGTH, "NO-BIND-1");
            SmsMessage.putMessageForDeliver(packet, "sms text");
            client.send(packet);

            assertThat(client.closedWithin(5000)).isTrue();
        }
    }

    /**
     * With no reserve time set, RESERVE_DT must stay null; the receiver value is the fixed one
     * that GatewayClient.deliver writes.
     */
    @Test
    void smsDeliverWithoutReserveTimeIsAckedAndSaved() throws Exception {
        addMember("sms01", "key01");
        try (GatewayClient client = bound(SMS, "sms01")) {
            ByteBuffer packet = GatewayClient.deliver(SmsMessage.DELIVER_SMS_BODY_LENGTH, "SMS-MSG-1");
            SmsMessage.putMessageForDeliver(packet, "sms text");
            client.send(packet);

            assertAcked(client.readPacket(), "SMS-MSG-1");
            Map<String, Object> row = savedRow("TB_SMS_MSG", "SMS-MSG-1");
            assertThat(row).containsEntry("USER_ID", "sms01").containsEntry("USER_MESSAGE", "sms text")
                    .containsEntry("USER_RECEIVER", "01012345678").containsEntry("RESERVE_DT", null);
        }
    }

    /**
     * A link check on a bound connection must be answered with the link-check-ack command.
     */
    @Test
    void linkCheckIsAcked() throws Exception {
        addMember("link01", "key01");
        try (GatewayClient client = bound(SMS, "link01")) {
            client.send(LinkCheck.makeLinkCheckBuffer());
            ByteBuffer ack = client.readPacket();
            assertThat(Header.getCommand(ack)).isEqualTo(Header.COMMAND_LINK_CHECK_ACK);
        }
    }

    /**
     * The LMS body carries a subject and a message, and each is stored in its own column.
     */
    @Test
    void lmsDeliverWithSubjectIsSaved() throws Exception {
        addMember("lms01", "key01");
        try (GatewayClient client = bound(LMS, "lms01")) {
            ByteBuffer packet = GatewayClient.deliver(LmsMessage.DELIVER_LMS_BODY_LENGTH, "LMS-MSG-1");
            LmsMessage.putSubjectForDeliver(packet, "lms subject");
            LmsMessage.putMessageForDeliver(packet, "long message");
            client.send(packet);

            assertAcked(client.readPacket(), "LMS-MSG-1");
            assertThat(savedRow("TB_LMS_MSG", "LMS-MSG-1")).containsEntry("USER_SUBJECT", "lms subject")
                    .containsEntry("USER_MESSAGE", "long message");
        }
    }

    /**
     * Uses three connections: the first sends two files, the second sends a name that climbs out
     * of its folder, and the third sends a file one byte over MmsMessage.LIMIT_FILE_CAPACITY. Only
     * the first may leave a row.
     */
    @Test
    void mmsDeliverSavesItsFilesAndRefusesAPathOutsideItsFolderOrAFileOverTheLimit() throws Exception {
        addMember("mms01", "key01");
        try (GatewayClient client = bound(MMS, "mms01")) {
            // The file parts follow the deliver buffer in the same write, and the file count of 2
            // set by mms tells the server how many parts to read.
            client.send(mms("MMS-MSG-1", 2), GatewayClient.file("one.jpg", "first".getBytes()),
                    GatewayClient.file("two.jpg", "second file".getBytes()));

            assertAcked(client.readPacket(), "MMS-MSG-1");
            Map<String, Object> row = savedRow("TB_MMS_MSG", "MMS-MSG-1");
            // USER_FILE_NAME03 stays null because only two files were sent; the stored names are
            // paths that the test opens directly.
            assertThat(row).containsEntry("USER_SUBJECT", "mms subject").containsEntry("USER_FILE_CNT", 2)
                    .containsEntry("USER_FILE_NAME03", null);
            File one = new File((String) row.get("USER_FILE_NAME01"));
            File two = new File((String) row.get("USER_FILE_NAME02"));
            // Canonical paths let the prefix check hold even when ROOT contains relative parts or
            // links.
            assertThat(one.getCanonicalPath()).startsWith(new File(ROOT, "mmsfile").getCanonicalPath()).endsWith("one.jpg");
            assertThat(Files.readString(one.toPath())).isEqualTo("first");
            assertThat(Files.readString(two.toPath())).isEqualTo("second file");
        }
        try (GatewayClient client = bound(MMS, "mms01")) {
            // The name ../x would resolve outside the MMS folder, so the delivery must produce
            // neither an ack nor a row.
            client.send(mms("MMS-MSG-2", 1), GatewayClient.file("../x", "escape".getBytes()));

            // Silence and a closed connection both pass here; what matters is that no ack arrives.
            assertThat(client.silentFor(3000)).isTrue();
            assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM TB_MMS_MSG WHERE USER_MSG_ID = 'MMS-MSG-2'", Integer.class)).isZero();
        }
        try (GatewayClient client = bound(MMS, "mms01")) {
            try {
                // The size field gives LIMIT_FILE_CAPACITY + 1, so the connection must end and no
                // MSG-3 row may exist.
                client.send(mms("MMS-MSG-3", 1), GatewayClient.file("big.jpg", new byte[MmsMessage.LIMIT_FILE_CAPACITY + 1]));
            } catch (IOException e) {
                // the server may close the connection before the whole file is sent
            }

            assertThat(client.closedWithin(5000)).isTrue();
            assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM TB_MMS_MSG WHERE USER_MSG_ID = 'MMS-MSG-3'", Integer.class)).isZero();
        }
    }

    /**
     * sendInPieces pauses 300 ms after each of the four cuts, so the server sees five writes
     * spread over about 1.2 seconds and must join them into one deliver.
     */
    @Test
    void aDeliverArrivingInPiecesIsReadWhole() throws Exception {
        addMember("piece01", "key01");
        try (GatewayClient client = bound(MMS, "piece01")) {
            byte[] content = "0123456789".repeat(300).getBytes();
            // cut inside the header, the body, the file's name and size, and the file
            client.sendInPieces(new int[] {4, 1000, 2160, 3500}, mms("PIECE-MSG-1", 1), GatewayClient.file("piece.jpg", content));

            // The ack shows the pieces were put back together; comparing the saved bytes with
            // content shows no piece was lost or repeated.
            assertAcked(client.readPacket(), "PIECE-MSG-1");
            File file = new File((String) savedRow("TB_MMS_MSG", "PIECE-MSG-1").get("USER_FILE_NAME01"));
            assertThat(Files.readAllBytes(file.toPath())).isEqualTo(content);
        }
    }

    /**
     * The same deliver, with one JSON file part, is sent to both ports.
     */
    @Test
    void kakaoDeliversAreSavedWithTheirJsonFile() throws Exception {
        addMember("kakao01", "key01");
        // Each entry pairs a port with its table, and the message id is the table name plus -1,
        // for example TB_KAT_MSG-1.
        for (Object[] kind : new Object[][] {{KAT, "TB_KAT_MSG"}, {KFT, "TB_KFT_MSG"}}) {
            String msgId = kind[1] + "-1";
            try (GatewayClient client = bound((Integer) kind[0], "kakao01")) {
                ByteBuffer packet = GatewayClient.deliver(KakaoMessage.DELIVER_KAKAO_BODY_LENGTH, msgId);
                KakaoMessage.putSubjectForDeliver(packet, "kakao subject");
                KakaoMessage.putMessageForDeliver(packet, "kakao message");
                KakaoMessage.putKakaoSenderKeyForDeliver(packet, "sender-key-1");
                KakaoMessage.putKakaoTemplateCodeForDeliver(packet, "TEMPLATE_01");
                client.send(packet, GatewayClient.file("button.json", "{\"button\":1}".getBytes()));

                assertAcked(client.readPacket(), msgId);
                Map<String, Object> row = savedRow((String) kind[1], msgId);
                assertThat(row).containsEntry("KAKAO_SENDER_KEY", "sender-key-1").containsEntry("KAKAO_TEMPLATE_CODE", "TEMPLATE_01");
                File json = new File((String) row.get("KAKAO_JSON_FILE"));
                assertThat(json.getCanonicalPath()).startsWith(new File(ROOT, "kakaofile").getCanonicalPath());
                assertThat(Files.readString(json.toPath())).isEqualTo("{\"button\":1}");
            }
        }
    }

    /**
     * Builds an MMS deliver with a fixed subject and message; callers must append exactly
     * fileCount file parts in the same send.
     */
    private static ByteBuffer mms(String msgId, int fileCount) {
        ByteBuffer packet = GatewayClient.deliver(MmsMessage.DELIVER_MMS_BODY_LENGTH, msgId);
        MmsMessage.putSubjectForDeliver(packet, "mms subject");
        MmsMessage.putMessageForDeliver(packet, "mms message");
        MmsMessage.putFileCountForDeliver(packet, fileCount);
        return packet;
    }

    /**
     * Fails the test unless the port listens within the wait and a bind with key01 answers 00;
     * every member in these tests is added with key01. The caller owns the returned client and
     * must close it.
     */
    static GatewayClient bound(int port, String id) throws Exception {
        assertThat(waitFor(10, () -> listens(port))).isTrue();
        GatewayClient client = new GatewayClient(port);
        assertThat(client.bind(id, "key01")).isEqualTo("00");
        return client;
    }

    private static boolean bindsWith(GatewayClient client, String id, String pwd) {
        try {
            return "00".equals(client.bind(id, pwd));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An ack must carry the deliver-ack command, echo the message id that was sent, and report
     * result 0.
     */
    private static void assertAcked(ByteBuffer ack, String msgId) {
        assertThat(Header.getCommand(ack)).isEqualTo(Header.COMMAND_DELIVER_ACK);
        assertThat(CommonMessage.getMessageIdForDeliverAck(ack)).isEqualTo(msgId);
        assertThat(CommonMessage.getResultForDeliverAck(ack)).isEqualTo("0");
    }

    /**
     * Only values can be bound as JDBC parameters, so the table name is joined into the SQL text.
     */
    private Map<String, Object> savedRow(String table, String userMsgId) throws Exception {
        String count = "SELECT COUNT(*) FROM " + table + " WHERE USER_MSG_ID = ?";
        // The count must reach exactly one, so a duplicate save also makes this wait time out.
        assertThat(waitFor(15, () -> jdbc.queryForObject(count, Integer.class, userMsgId) == 1)).as(table + " row").isTrue();
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE USER_MSG_ID = ?", userMsgId);
    }
}

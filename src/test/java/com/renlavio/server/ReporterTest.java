/*
 * Tests the reporter port, which pushes rows from TB_REPORT to a bound client and sends a link
 * check when the line goes quiet. addReport inserts rows straight into the table, and the test
 * plays the client by reading packets and sending report acks or link-check acks.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.server.packet.Bind;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.Packet;
import com.renlavio.server.server.packet.Report;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ReporterTest extends ServerTestSupport {
    /**
     * The reporter listens on its own port, apart from the collector ports in CollectorTest.
     */
    static final int REPORTER = 9210;

    /**
     * Expects 20 for a wrong key and 00 for the right one. A bind split into three pieces must be
     * put back together, and a connection that never binds must be closed within nine seconds.
     */
    @Test
    void bindAnswers00Or20AndAnUnboundConnectionIsDropped() throws Exception {
        addMember("rbind01", "key01");
        addMember("rbind02", "key01");
        assertThat(waitFor(10, () -> listens(REPORTER))).isTrue();
        try (GatewayClient wrong = new GatewayClient(REPORTER); GatewayClient right = new GatewayClient(REPORTER);
             GatewayClient inPieces = new GatewayClient(REPORTER); GatewayClient idle = new GatewayClient(REPORTER)) {
            assertThat(wrong.bind("rbind01", "wrong")).isEqualTo("20");
            assertThat(right.bind("rbind01", "key01")).isEqualTo("00");
            // Cuts at 4 and 25 split the bind into three writes sent 300 ms apart.
            inPieces.sendInPieces(new int[] {4, 25}, Bind.makeBindBuffer("rbind02", "key01"));
            assertThat(Bind.getBindAckResultCode(inPieces.readPacket())).isEqualTo("00");
            assertThat(idle.closedWithin(9000)).isTrue();
        }
    }

    @Test
    void reportRowsArriveOneAfterAnotherAsEachIsAcked() throws Exception {
        addMember("report01", "key01");
        try (GatewayClient client = CollectorTest.bound(REPORTER, "report01")) {
            // The row with a null result sits between two valid rows, and the client never
            // receives it, so CLIENT-3 follows CLIENT-1.
            addReport("MSGID-R1", "report01", "CLIENT-1", "1000");
            addReport("MSGID-R2", "report01", "CLIENT-2", null);
            addReport("MSGID-R3", "report01", "CLIENT-3", "2000");

            ByteBuffer first = client.readPacket();
            assertThat(Header.getCommand(first)).isEqualTo(Header.COMMAND_REPORT);
            assertThat(Report.getMsgId(first)).isEqualTo("CLIENT-1");
            assertThat(Report.getAgentCode(first)).isEqualTo("01");
            assertThat(Report.getSendTime(first)).isEqualTo("20261217120500");
            assertThat(Report.getTelecom(first)).isEqualTo("SKT");
            assertThat(Report.getResult(first)).isEqualTo("1000");
            // Once delivery begins, all of this user's rows leave TB_REPORT, including the one
            // with a null result.
            assertThat(waitFor(5, () -> jdbc.queryForObject("SELECT COUNT(*) FROM TB_REPORT WHERE USER_ID = 'report01'", Integer.class) == 0)).isTrue();

            // without an ack the same report comes again
            long until = System.currentTimeMillis() + 2500;
            // For 2.5 seconds every packet must be CLIENT-1 again, because no ack has been sent.
            // If resends stop, readPacket times out after five seconds and the test fails.
            while (System.currentTimeMillis() < until) {
                assertThat(Report.getMsgId(client.readPacket())).isEqualTo("CLIENT-1");
            }

            client.send(reportAck());
            String next;
            // Copies of CLIENT-1 that were already on their way before the ack are skipped.
            do {
                next = Report.getMsgId(client.readPacket());
            } while ("CLIENT-1".equals(next));
            assertThat(next).isEqualTo("CLIENT-3");
            client.send(reportAck());
        }
    }

    /**
     * Nine seconds of silence after the bind come before the link check. After its ack, a new
     * report row must be the next packet, not a repeated link check.
     */
    @Test
    void linkCheckComesAfterSilenceAndItsAnswerKeepsTheConnection() throws Exception {
        addMember("rlink01", "key01");
        try (GatewayClient client = CollectorTest.bound(REPORTER, "rlink01")) {
            assertThat(client.silentFor(9000)).isTrue();
            assertThat(Header.getCommand(client.readPacket())).isEqualTo(Header.COMMAND_LINK_CHECK);

            client.send(LinkCheck.makeLinkCheckAckBuffer());
            Thread.sleep(1500);
            addReport("MSGID-L1", "rlink01", "CLIENT-L1", "1000");
            // the answered link check is not sent again: the next packet is the report
            ByteBuffer packet = client.readPacket();
            assertThat(Header.getCommand(packet)).isEqualTo(Header.COMMAND_REPORT);
            assertThat(Report.getMsgId(packet)).isEqualTo("CLIENT-L1");
        }
    }

    private void addReport(String msgId, String userId, String agentMsgId, String result) {
        jdbc.update("INSERT INTO TB_REPORT (MSG_ID, USER_ID, AGENT_MSG_ID, AGENT_CODE, MSG_TYPE, RSLT_DATE, RSLT_CODE, RSLT_NET)"
                + " VALUES (?, ?, ?, '01', '4', '20261217120500', ?, 'SKT')", msgId, userId, agentMsgId, result);
    }

    /**
     * The report ack is a header plus a body whose first byte is "0"; the rest keeps the default
     * bytes from Packet.setDefaultByte.
     */
    private static ByteBuffer reportAck() {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Report.REPORT_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_REPORT_ACK, Report.REPORT_ACK_BODY_LENGTH);
        buffer.put(Header.HEADER_LENGTH, "0".getBytes());
        return buffer;
    }
}

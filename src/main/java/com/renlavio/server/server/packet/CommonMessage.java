/*
 * Reads and writes the fields shared by every deliver packet and by the deliver acknowledgement,
 * at fixed absolute offsets that already include the 10-byte header. Putters return silently when
 * the buffer or the value is null, and they write with absolute puts. Because of that they can be
 * called in any order once the header is in place. Getters seek to a field, copy its fixed width
 * and hand the bytes to Packet.getString, leaving the position just past that field. LmsMessage,
 * MmsMessage and KakaoMessage add their own fields after byte 88.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.CommonUtil;

import java.nio.ByteBuffer;

public final class CommonMessage {

    /**
     * Message Common(deliver)
     */
    public static final int DELIVER_MESSAGE_ID_LENGTH       =   20;
    /**
     * Deliver layout: message id 10–29, sender 30–44, receiver 45–59, reserve time 60–73, request
     * time 74–87 and message type 88. Each position is the previous position plus its length, for
     * example 45 + 15 = 60.
     */
    public static final int DELIVER_MESSAGE_ID_POSITION     =   10;
    public static final int DELIVER_SENDER_LENGTH           =   15;
    public static final int DELIVER_SENDER_POSITION         =   30;
    public static final int DELIVER_RECEIVER_LENGTH         =   15;
    public static final int DELIVER_RECEIVER_POSITION       =   45;

    public static final int DELIVER_RESERVE_TIME_LENGTH     =   14;
    public static final int DELIVER_RESERVE_TIME_POSITION   =   60;

    public static final int DELIVER_REQUEST_TIME_LENGTH     =   14;
    public static final int DELIVER_REQUEST_TIME_POSITION   =   74;

    public static final int DELIVER_MSG_TYPE_LENGTH         =    1;
    public static final int DELIVER_MSG_TYPE_POSITION       =   88;

    /**
     * The acknowledgement body is 21 bytes: a 20-byte message id at 10–29 and a one-byte result at
     * 30.
     */
    public static final int DELIVER_ACK_MESSAGE_ID_LENGTH   =       20;
    public static final int DELIVER_ACK_MESSAGE_ID_POSITION =       10;
    public static final int DELIVER_ACK_RESULT_LENGTH        =       1;
    public static final int DELIVER_ACK_RESULT_POSITION      =       30;

    /**
     * Deliver
     */
    public static void putMessageIdForDeliver(ByteBuffer buffer, String messageId) {
        if (buffer == null || messageId == null) return;

        // The id is written without a length check, so it must fit 20 bytes or its tail lands in
        // the sender field at 30.
        buffer.put(DELIVER_MESSAGE_ID_POSITION, messageId.getBytes());
    }

    public static String getMessageIdForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_MESSAGE_ID_POSITION);

        byte[] destArray = new byte[DELIVER_MESSAGE_ID_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putSenderForDeliver(ByteBuffer buffer, String sender) {
        if (buffer == null || sender == null) return;

        // Only the sender and receiver go through CommonUtil.doNumber and then
        // CommonUtil.cutString with the 15-byte field width before being written. The other
        // putters write the value's bytes unchanged.
        sender = CommonUtil.cutString(CommonUtil.doNumber(sender), DELIVER_SENDER_LENGTH);

        buffer.put(DELIVER_SENDER_POSITION, sender.getBytes());
    }

    public static String getSenderForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // After this read the position is 45, the start of the receiver field.
        buffer.position(DELIVER_SENDER_POSITION);

        byte[] destArray = new byte[DELIVER_SENDER_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putReceiverForDeliver(ByteBuffer buffer, String receiver) {
        if (buffer == null || receiver == null) return;

        // The receiver is treated like the sender, but with its own 15-byte width at 45.
        receiver = CommonUtil.cutString(CommonUtil.doNumber(receiver), DELIVER_RECEIVER_LENGTH);

        buffer.put(DELIVER_RECEIVER_POSITION, receiver.getBytes());
    }

    public static String getReceiverForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_RECEIVER_POSITION);

        byte[] destArray = new byte[DELIVER_RECEIVER_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putReserveTimeForDeliver(ByteBuffer buffer, String reserveTime) {
        if (buffer == null || reserveTime == null) return;

        // Times are written as given, so callers supply exactly 14 bytes to fill 60–73. A shorter
        // value leaves the rest of the field as it was.
        buffer.put(DELIVER_RESERVE_TIME_POSITION, reserveTime.getBytes());
    }

    public static String getReserveTimeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_RESERVE_TIME_POSITION);

        byte[] destArray = new byte[DELIVER_RESERVE_TIME_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putRequestTimeForDeliver(ByteBuffer buffer, String requestTime) {
        if (buffer == null || requestTime == null) return;

        // The request time is another 14-byte field, starting at 74, directly after the reserve
        // time.
        buffer.put(DELIVER_REQUEST_TIME_POSITION, requestTime.getBytes());
    }

    public static String getRequestTimeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_REQUEST_TIME_POSITION);

        byte[] destArray = new byte[DELIVER_REQUEST_TIME_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putMsgTypeForDeliver(ByteBuffer buffer, String msgType) {
        if (buffer == null || msgType == null) return;

        // The message type is one byte at 88; a longer string spills into byte 89, where the
        // per-type subject field begins.
        buffer.put(DELIVER_MSG_TYPE_POSITION, msgType.getBytes());
    }

    public static String getMsgTypeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_MSG_TYPE_POSITION);

        byte[] destArray = new byte[DELIVER_MSG_TYPE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    /**
     * Deliver ACK
     */
    public static void putMessageIdForDeliverAck(ByteBuffer buffer, String messageId) {
        if (buffer == null || messageId == null) return;

        // The acknowledgement id uses the same offset 10 as the deliver id, but it belongs to the
        // separate acknowledgement buffer.
        buffer.put(DELIVER_ACK_MESSAGE_ID_POSITION, messageId.getBytes());
    }

    public static String getMessageIdForDeliverAck(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_ACK_MESSAGE_ID_POSITION);

        byte[] destArray = new byte[DELIVER_ACK_MESSAGE_ID_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putResultForDeliverAck(ByteBuffer buffer, String result) {
        if (buffer == null || result == null) return;

        // The result is a single byte at 30, the last byte of the 21-byte acknowledgement body.
        buffer.put(DELIVER_ACK_RESULT_POSITION, result.getBytes());
    }

    public static String getResultForDeliverAck(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(DELIVER_ACK_RESULT_POSITION);

        byte[] destArray = new byte[DELIVER_ACK_RESULT_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }
}

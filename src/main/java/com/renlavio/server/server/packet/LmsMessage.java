/*
 * Adds the subject and long message fields of the LMS deliver packet after the common fields, and
 * builds the LMS deliver acknowledgement. Putters return on null input, pass the value through
 * CommonUtil.cutString with the field width and write it with an absolute put. Getters seek, copy
 * the fixed width, convert through Packet.getString and leave the position after the field.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.CommonUtil;

import java.nio.ByteBuffer;

public final class LmsMessage {

    /**
     * LMS PROPERTY
     */
    public static final int DELIVER_LMS_BODY_LENGTH          		= 2129;
    public static final int DELIVER_LMS_ACK_BODY_LENGTH     =   21;

    public static final int DELIVER_SUBJECT_LENGTH				=   40;
    /**
     * The subject starts at 89, right after CommonMessage's one-byte message type at 88.
     */
    public static final int DELIVER_SUBJECT_POSITION			=   89;

    public static final int DELIVER_MESSAGE_LENGTH			= 2000;
    public static final int DELIVER_MESSAGE_POSITION		= 129;

    public static void putSubjectForDeliver(ByteBuffer buffer, String subject) {
        if (buffer == null || subject == null) return;

        subject = CommonUtil.cutString(subject, LmsMessage.DELIVER_SUBJECT_LENGTH);

        buffer.put(LmsMessage.DELIVER_SUBJECT_POSITION, subject.getBytes());
    }

    public static String getSubjectForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(LmsMessage.DELIVER_SUBJECT_POSITION);

        byte[] destArray = new byte[LmsMessage.DELIVER_SUBJECT_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putMessageForDeliver(ByteBuffer buffer, String message) {
        if (buffer == null || message == null) return;

        message = CommonUtil.cutString(message, LmsMessage.DELIVER_MESSAGE_LENGTH);

        buffer.put(LmsMessage.DELIVER_MESSAGE_POSITION, message.getBytes());
    }

    public static String getMessageForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // Reading the full message leaves the position at 2129.
        buffer.position(LmsMessage.DELIVER_MESSAGE_POSITION);

        byte[] destArray = new byte[LmsMessage.DELIVER_MESSAGE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static ByteBuffer makeDeliverAckBuffer(String msgId, String status) {
        // Produces a 31-byte packet (10 + 21) with command "4". msgId and status are not
        // null-checked and use the CommonMessage acknowledgement offsets 10 and 30.
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + LmsMessage.DELIVER_LMS_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_DELIVER_ACK, LmsMessage.DELIVER_LMS_ACK_BODY_LENGTH);

        buffer.put(CommonMessage.DELIVER_ACK_MESSAGE_ID_POSITION,  msgId.getBytes());
        buffer.put(CommonMessage.DELIVER_ACK_RESULT_POSITION,  status.getBytes());

        return buffer;
    }
}

/*
 * Adds the subject, message and file-count fields of the MMS deliver packet, getters for a
 * separate file descriptor, and the MMS deliver acknowledgement. The layout matches LmsMessage up
 * to byte 2128 and then appends one file-count byte, which is why the body constant is 2130 rather
 * than 2129. Putters return on null and write with absolute puts. Getters seek, copy the fixed
 * width and convert through Packet.getString, leaving the position after the field.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.CommonUtil;

import java.nio.ByteBuffer;

public final class MmsMessage {

    /**
     * MMS PROPERTY
     */
    public static final int DELIVER_MMS_BODY_LENGTH          = 2130;
    public static final int DELIVER_MMS_ACK_BODY_LENGTH     =   21;

    public static final int DELIVER_SUBJECT_LENGTH          =   40;
    public static final int DELIVER_SUBJECT_POSITION        =   89;

    public static final int DELIVER_MESSAGE_LENGTH          = 2000;
    public static final int DELIVER_MESSAGE_POSITION        =  129;

    public static final int DELIVER_FILECOUNT_LENGTH        =    1;
    /**
     * The file count occupies byte 2129 only, so it holds one character: counts 0–9 fit, while 10
     * becomes "10" and runs into byte 2130.
     */
    public static final int DELIVER_FILECOUNT_POSITION      = 2129;

    /**
     * *********************** MMS ****************************
     */
    public static final int LIMIT_FILE_CAPACITY 			= 307200;

    /**
     * The file descriptor offsets start at 0, as in KakaoMessage: name 0–39, size 40–47. These
     * getters therefore expect a buffer that begins with the descriptor rather than with a packet
     * header.
     */
    public static final int DELIVER_MMS_FILENAME_LENGTH	=	40;
    public static final int DELIVER_MMS_FILENAME_POSITION	=	0;
    public static final int DELIVER_MMS_FILESIZE_LENGTH	=	8;
    public static final int DELIVER_MMS_FILESIZE_POSITION	=	40;

    public static void putSubjectForDeliver(ByteBuffer buffer, String subject) {
        if (buffer == null || subject == null) return;

        // The subject is cut to 40 bytes and written at 89, the same offset LmsMessage uses.
        subject = CommonUtil.cutString(subject, MmsMessage.DELIVER_SUBJECT_LENGTH);

        buffer.put(MmsMessage.DELIVER_SUBJECT_POSITION, subject.getBytes());
    }

    public static String getSubjectForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(MmsMessage.DELIVER_SUBJECT_POSITION);

        byte[] destArray = new byte[MmsMessage.DELIVER_SUBJECT_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putMessageForDeliver(ByteBuffer buffer, String message) {
        if (buffer == null || message == null) return;

        message = CommonUtil.cutString(message, MmsMessage.DELIVER_MESSAGE_LENGTH);

        buffer.put(MmsMessage.DELIVER_MESSAGE_POSITION, message.getBytes());
    }

    public static String getMessageForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(MmsMessage.DELIVER_MESSAGE_POSITION);

        byte[] destArray = new byte[MmsMessage.DELIVER_MESSAGE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putFileCountForDeliver(ByteBuffer buffer, int fileCount) {
        // The int overload converts the count to decimal text and defers to the String overload,
        // which does the null checks.
        putFileCountForDeliver(buffer, Integer.toString(fileCount));
    }

    public static void putFileCountForDeliver(ByteBuffer buffer, String fileCount) {
        if (buffer == null || fileCount == null) return;

        // Unlike the subject and message, the count is not passed through cutString before
        // writing.
        buffer.put(MmsMessage.DELIVER_FILECOUNT_POSITION, fileCount.getBytes());
    }

    public static String getFileCountForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(MmsMessage.DELIVER_FILECOUNT_POSITION);

        byte[] destArray = new byte[MmsMessage.DELIVER_FILECOUNT_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getFileNameForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // Reads from offset 0 and leaves the position at 40, where the size field begins.
        buffer.position(MmsMessage.DELIVER_MMS_FILENAME_POSITION);

        byte[] destArray = new byte[MmsMessage.DELIVER_MMS_FILENAME_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getFileSizeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(MmsMessage.DELIVER_MMS_FILESIZE_POSITION);

        byte[] destArray = new byte[MmsMessage.DELIVER_MMS_FILESIZE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static ByteBuffer makeDeliverAckBuffer(String msgId, String status) {
        // Builds the same 31-byte acknowledgement as the LMS and Kakao builders. msgId and status
        // must be non-null, and the id must be at most 20 bytes so it stays clear of the status
        // byte at 30.
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + MmsMessage.DELIVER_MMS_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_DELIVER_ACK, MmsMessage.DELIVER_MMS_ACK_BODY_LENGTH);

        buffer.put(CommonMessage.DELIVER_ACK_MESSAGE_ID_POSITION,  msgId.getBytes());
        buffer.put(CommonMessage.DELIVER_ACK_RESULT_POSITION,  status.getBytes());

        return buffer;
    }
}

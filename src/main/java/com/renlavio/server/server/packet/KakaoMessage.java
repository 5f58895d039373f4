/*
 * Adds the fields of the Kakao deliver packet on top of the common deliver fields, and builds its
 * acknowledgement. Subject and message reuse the LMS offsets, and a sender key and a template code
 * follow the message text. The last field ends at 2169 + 64 = 2233, equal to
 * DELIVER_KAKAO_BODY_LENGTH. Putters pass their value through CommonUtil.cutString with the field
 * width before an absolute put. Getters seek, copy the fixed width and return it through
 * Packet.getString.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.CommonUtil;

import java.nio.ByteBuffer;

public final class KakaoMessage {

    /**
     * KAKAO PROPERTY
     */
    public static final int DELIVER_JSON_FILENAME_LENGTH    =  40;
    public static final int DELIVER_JSON_FILENAME_POSITION  =   0;
    public static final int DELIVER_JSON_FILESIZE_LENGTH    =   8;
    public static final int DELIVER_JSON_FILESIZE_POSITION  =  40;

    public static final int DELIVER_KAKAO_BODY_LENGTH = 2233;
    public static final int DELIVER_KAKAO_ACK_BODY_LENGTH   =  21;

    /**
     * Subject 89–128 follows the message-type byte at 88 from CommonMessage; the message occupies
     * 129–2128.
     */
    public static final int DELIVER_SUBJECT_LENGTH  =   40;
    public static final int DELIVER_SUBJECT_POSITION =  89;

    public static final int DELIVER_MESSAGE_LENGTH  = 2000;
    public static final int DELIVER_MESSAGE_POSITION = 129;

    /**
     * The sender key occupies 2129–2168 and the template code 2169–2232, both after the 2000-byte
     * message.
     */
    public static final int DELIVER_KAKAO_SENDER_KEY_LENGTH = 40;
    public static final int DELIVER_KAKAO_SENDER_KEY_POSITION = 2129;
    public static final int DELIVER_KAKAO_TEMPLATE_CODE_LENGTH = 64;
    public static final int DELIVER_KAKAO_TEMPLATE_CODE_POSITION = 2169;

    public static void putKakaoSenderKeyForDeliver(ByteBuffer buffer, String kakaoSenderKey) {
        if (buffer == null || kakaoSenderKey == null) return;

        kakaoSenderKey = CommonUtil.cutString(kakaoSenderKey, KakaoMessage.DELIVER_KAKAO_SENDER_KEY_LENGTH);

        // A null key or buffer returns early and leaves the field untouched.
        buffer.put(KakaoMessage.DELIVER_KAKAO_SENDER_KEY_POSITION, kakaoSenderKey.getBytes());
    }

    public static String getKakaoSenderKeyForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(KakaoMessage.DELIVER_KAKAO_SENDER_KEY_POSITION);

        byte[] destArray =  new byte[KakaoMessage.DELIVER_KAKAO_SENDER_KEY_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putKakaoTemplateCodeForDeliver(ByteBuffer buffer, String kakaoTemplateCode) {
        if (buffer == null || kakaoTemplateCode == null) return;

        kakaoTemplateCode = CommonUtil.cutString(kakaoTemplateCode, KakaoMessage.DELIVER_KAKAO_TEMPLATE_CODE_LENGTH);

        buffer.put(KakaoMessage.DELIVER_KAKAO_TEMPLATE_CODE_POSITION, kakaoTemplateCode.getBytes());
    }

    public static String getKakaoTemplateCodeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(KakaoMessage.DELIVER_KAKAO_TEMPLATE_CODE_POSITION);

        byte[] destArray =  new byte[KakaoMessage.DELIVER_KAKAO_TEMPLATE_CODE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static ByteBuffer makeDeliverAckBuffer(String msgId, String status) {
        // Builds a 31-byte acknowledgement: the header with command "4" and body length 21, then
        // the message id at 10 and the status at 30, using the CommonMessage offsets.
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + KakaoMessage.DELIVER_KAKAO_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_DELIVER_ACK, KakaoMessage.DELIVER_KAKAO_ACK_BODY_LENGTH);

        // msgId and status are not null-checked, unlike the putters, so a null in either throws
        // NullPointerException. The id must fit 20 bytes so that it does not overwrite the status
        // at 30.
        buffer.put(CommonMessage.DELIVER_ACK_MESSAGE_ID_POSITION,  msgId.getBytes());
        buffer.put(CommonMessage.DELIVER_ACK_RESULT_POSITION,  status.getBytes());

        return buffer;
    }

    /**
     * *********************** KAKAO ****************************
     */

    public static final int LIMIT_FILE_CAPACITY = 51200;  // 51200 : 50K

    public static void putSubjectForDeliver(ByteBuffer buffer, String subject) {
        if (buffer == null || subject == null) return;

        // The subject is cut to the 40-byte width and written at 89, the same place LmsMessage
        // uses.
        subject = CommonUtil.cutString(subject, KakaoMessage.DELIVER_SUBJECT_LENGTH);

        buffer.put(KakaoMessage.DELIVER_SUBJECT_POSITION, subject.getBytes());
    }

    public static String getSubjectForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(KakaoMessage.DELIVER_SUBJECT_POSITION);

        byte[] destArray = new byte[KakaoMessage.DELIVER_SUBJECT_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putMessageForDeliver(ByteBuffer buffer, String message) {
        if (buffer == null || message == null) return;

        message = CommonUtil.cutString(message, KakaoMessage.DELIVER_MESSAGE_LENGTH);

        buffer.put(KakaoMessage.DELIVER_MESSAGE_POSITION, message.getBytes());
    }

    public static String getMessageForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // Reads all 2000 message bytes and leaves the position at 2129, the start of the sender
        // key.
        buffer.position(KakaoMessage.DELIVER_MESSAGE_POSITION);

        byte[] destArray = new byte[KakaoMessage.DELIVER_MESSAGE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getFileNameForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // Reads from offset 0 and leaves the position at 40, exactly where getFileSizeForDeliver
        // starts.
        buffer.position(KakaoMessage.DELIVER_JSON_FILENAME_POSITION);

        byte[] destArray = new byte[KakaoMessage.DELIVER_JSON_FILENAME_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getFileSizeForDeliver(ByteBuffer buffer) {
        if (buffer == null) return null;

        // The eight-byte size field is returned as text; turning it into a number is left to the
        // caller.
        buffer.position(KakaoMessage.DELIVER_JSON_FILESIZE_POSITION);

        byte[] destArray = new byte[KakaoMessage.DELIVER_JSON_FILESIZE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }
}

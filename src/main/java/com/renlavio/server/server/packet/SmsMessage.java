/*
 * Writes and reads the text field of a deliver packet and builds a complete deliver
 * acknowledgement buffer. The text field is 160 bytes long, starting at index 89 and ending at
 * index 248.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.CommonUtil;

import java.nio.ByteBuffer;

/**
 * deliver (SMS/LMS/MMS) 메시지 처리
 *
 */
public final class SmsMessage
{
   /**
    * SMS/LMS/MMS 전송 패킷 길이 정보
    */
   public static final int DELIVER_SMS_BODY_LENGTH = 239;
   public static final int DELIVER_SMS_ACK_BODY_LENGTH = 21;

   public static final int DELIVER_MESSAGE_LENGTH = 160;
   public static final int DELIVER_MESSAGE_POSITION = 89;

   public static void putMessageForDeliver(ByteBuffer packet, String message)
   {
      if(packet == null || message == null) return;

      // The text passes through CommonUtil.cutString with the 160 limit before the absolute write
      // at index 89.
      message = CommonUtil.cutString(message, DELIVER_MESSAGE_LENGTH);

      packet.put(DELIVER_MESSAGE_POSITION, message.getBytes());
   }

   public static String getMessageForDeliver(ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(DELIVER_MESSAGE_POSITION);
      byte[] destArray = new byte[DELIVER_MESSAGE_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }

   public static ByteBuffer makeDeliverAckBuffer(String msgId, String status)
   {
      // 헤더(10) + ACK 바디(21)
      final ByteBuffer msgBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + SmsMessage.DELIVER_SMS_ACK_BODY_LENGTH);

      // Zero-fills the whole buffer so that unused bytes of the ID and result read back as
      // padding, which Packet.getString drops.
      Packet.setDefaultByte(msgBuffer);

      Header.putHeader(msgBuffer, Header.COMMAND_DELIVER_ACK, SmsMessage.DELIVER_SMS_ACK_BODY_LENGTH);

      // 메시지 ID(10~29), 결과(30)
      msgBuffer.put(CommonMessage.DELIVER_ACK_MESSAGE_ID_POSITION, msgId.getBytes());
      // msgId and status must be non-null, because calling getBytes on null throws
      // NullPointerException.
      msgBuffer.put(CommonMessage.DELIVER_ACK_RESULT_POSITION, status.getBytes());

      return msgBuffer;
   }
}

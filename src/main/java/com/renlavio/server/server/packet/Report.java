/*
 * Reads and writes the fixed-width fields of a report packet and its one-byte acknowledgement in a
 * ByteBuffer, with each field at a fixed absolute offset after a 10-byte lead. putReport copies a
 * ReportDto into all five fields. The matching getters read each field back through
 * Packet.getString, which drops zero padding. Writers use absolute puts and leave the buffer
 * position alone, while getters move the position to the end of the field they read.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.server.dto.ReportDto;

import java.nio.ByteBuffer;

/**
 * 메시지 Report 패킷 클래스
 *
 */
public final class Report
{
   public static final int REPORT_MSG_ID_LENGTH = 20;
   /**
    * Report fields sit back to back: message ID at 10..29, agent code at 30..31, send time at
    * 32..45, telecom at 46..48 and result at 49..53.
    */
   public static final int REPORT_MSG_ID_POSITION = 10;
   
   public static final int REPORT_AGENT_CODE_LENGTH = 2;
   public static final int REPORT_AGENT_CODE_POSITION = REPORT_MSG_ID_POSITION + REPORT_MSG_ID_LENGTH;

   public static final int REPORT_SEND_TIME_LENGTH = 14;
   public static final int REPORT_SEND_TIME_POSITION = REPORT_MSG_ID_POSITION + REPORT_MSG_ID_LENGTH + REPORT_AGENT_CODE_LENGTH;

   public static final int REPORT_TELECOM_LENGTH = 3;
   public static final int REPORT_TELECOM_POSITION = REPORT_SEND_TIME_POSITION + REPORT_SEND_TIME_LENGTH;

   public static final int REPORT_RESULT_LENGTH = 5;
   public static final int REPORT_RESULT_POSITION = REPORT_TELECOM_POSITION + REPORT_TELECOM_LENGTH;

   /**
    * Equals one past the last result byte, 49 + 5 = 54, counted from index 0 rather than from
    * offset 10.
    */
   public static final int REPORT_BODY_LENGTH = REPORT_RESULT_POSITION + REPORT_RESULT_LENGTH;


   public static final int REPORT_ACK_RESULT_LENGTH = 1;
   /**
    * The acknowledgement result sits at index 0 of the buffer it is given, not after the 10-byte
    * lead used by the report fields.
    */
   public static final int REPORT_ACK_RESULT_POSITION = 0;

   public static final int REPORT_ACK_BODY_LENGTH = REPORT_ACK_RESULT_LENGTH;

   public static void putReport(final ByteBuffer packet, final ReportDto report)
   {
      // A null packet is not checked here because each put helper returns early on it; every write
      // is absolute, so the order of these calls does not matter.
      if(report == null) return;

      putMsgId(packet, report.getMsgId());
      putAgentCode(packet, report.getAgentCode());
      putSendTime(packet, report.getRsltDate());
      putTelecom(packet, report.getRsltNet());
      putResult(packet, report.getRsltCode());
   }

   public static void putMsgId(final ByteBuffer packet, String msgId)
   {
      if(packet == null || msgId == null) return;
      // Writes every byte of the string in the platform default charset with no trimming or
      // padding, so the caller must keep it within 20 bytes or it runs into the agent code; a
      // shorter ID leaves the rest of the field's bytes as they were.
      packet.put(REPORT_MSG_ID_POSITION, msgId.getBytes());
   }

   public static String getMsgId(final ByteBuffer packet)
   {
      if(packet == null) return null;

      // The relative get below starts here, so after this call the buffer position is left at 30.
      packet.position(REPORT_MSG_ID_POSITION);
      byte[] destArray = new byte[REPORT_MSG_ID_LENGTH];

      packet.get(destArray);

      // Zero bytes are dropped wherever they appear, so 'A','B',0,... gives "AB", and a field with
      // no non-zero byte yields null rather than an empty string.
      return Packet.getString(destArray);
   }

   public static void putAgentCode(final ByteBuffer packet, String agentCode)
   {
      if(packet == null || agentCode == null) return;
      packet.put(REPORT_AGENT_CODE_POSITION, agentCode.getBytes());
   }

   public static String getAgentCode(final ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(REPORT_AGENT_CODE_POSITION);
      byte[] destArray = new byte[REPORT_AGENT_CODE_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }

   public static void putSendTime(final ByteBuffer packet, String sendTime)
   {
      if(packet == null || sendTime == null) return;
      packet.put(REPORT_SEND_TIME_POSITION, sendTime.getBytes());
   }

   public static String getSendTime(final ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(REPORT_SEND_TIME_POSITION);
      byte[] destArray = new byte[REPORT_SEND_TIME_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }

   public static void putTelecom(final ByteBuffer packet, String telecom)
   {
      if(packet == null || telecom == null) return;
      packet.put(REPORT_TELECOM_POSITION, telecom.getBytes());
   }

   public static String getTelecom(final ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(REPORT_TELECOM_POSITION);
      byte[] destArray = new byte[REPORT_TELECOM_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }

   public static void putResult(final ByteBuffer packet, String result)
   {
      if(packet == null || result == null) return;
      packet.put(REPORT_RESULT_POSITION, result.getBytes());
   }

   public static String getResult(final ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(REPORT_RESULT_POSITION);
      byte[] destArray = new byte[REPORT_RESULT_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }

   public static void putResultAck(final ByteBuffer packet, String result)
   {
      if(packet == null || result == null) return;
      packet.put(REPORT_ACK_RESULT_POSITION, result.getBytes());
   }

   public static String getResultAck(final ByteBuffer packet)
   {
      if(packet == null) return null;

      packet.position(REPORT_ACK_RESULT_POSITION);
      byte[] destArray = new byte[REPORT_ACK_RESULT_LENGTH];

      packet.get(destArray);

      return Packet.getString(destArray);
   }
}

package com.renlavio.server.server.packet;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.LockSupport;

/**
 * 패킷 버퍼를 처리하는 유틸리티 클래스
 *
 */
public final class Packet
{
   public static final byte SET_DEFAULT_BYTE = 0x00;
   public static final long LINK_CHECK_CYCLE = 30 * 1000L;
   public static final long READ_TIMEOUT = 5 * 1000L;

   /**
    * 패킷 버퍼를 기본값으로 모두를 채운다.
    * 
    * @param packet 패킷 스트림
    */
   public static void setDefaultByte(ByteBuffer packet)
   {
      if(packet == null) return;

      // Writes by absolute index over the whole capacity, ignoring limit, so position and limit
      // stay as they were.
      for(int pos = 0; pos < packet.capacity(); pos++)
      {
         packet.put(pos, SET_DEFAULT_BYTE);
      }
   }

   /**
    * byte 배열을 String 값으로 변환하여 반환한다.
    * 
    * @param srcArray byte 배열
    * @return String 문자열
    */
   public static String getString(final byte[] srcArray)
   {
      if(srcArray == null) return null;

      int size = 0;

      // Every zero byte is dropped, wherever it sits, not only trailing padding. A null, empty or
      // all-zero array returns null, never "".
      for(byte s : srcArray)
      {
         if(s != SET_DEFAULT_BYTE) size++;
      }

      byte[] destArray = null;

      if(size > 0)
      {
         destArray = new byte[size];
         int index = 0;

         for(byte b : srcArray)
         {
            if(b != SET_DEFAULT_BYTE) destArray[index++] = b;
         }
      }

      // Decodes with the platform default charset.
      return destArray == null ? null: new String(destArray);
   }

   /**
    * ByteBuffer 2개를 하나로 합친다.
    * @param dest 합친 후 ByteBuffer 객체
    * @param srcHead 머리부 ByteBuffer 객체
    * @param srcBody 바디부 ByteBuffer 객체
    */
   public static void mergeBuffers(ByteBuffer dest, ByteBuffer srcHead, ByteBuffer srcBody)
   {
      if(dest == null || srcHead == null || srcBody == null) return;
      // If the capacities do not add up, nothing is copied and dest is left as it was.
      if(dest.capacity() != srcHead.capacity() + srcBody.capacity()) return;

      for(int i = 0; i < srcHead.capacity(); i++) dest.put(i, srcHead.get(i));
      for(int i = 0; i < srcBody.capacity(); i++) dest.put(i + srcHead.capacity(), srcBody.get(i));
   }

   /**
    * Non-blocking 채널에서 버퍼가 찰 때까지 읽는다. 한 패킷이 여러 TCP 세그먼트로 나뉘어 도착해도
    * 모두 읽으며, READ_TIMEOUT 안에 나머지가 오지 않으면 SocketTimeoutException 을 던진다.
    * 
    * @param channel 소켓 채널
    * @param buffer 채울 버퍼
    * @return 읽은 바이트 수, 아무것도 읽기 전에 스트림이 끝나면 -1
    */
   public static int readFully(SocketChannel channel, ByteBuffer buffer) throws IOException
   {
      long limitTime = System.currentTimeMillis() + READ_TIMEOUT;
      int total = 0;

      while(buffer.hasRemaining())
      {
         int size = channel.read(buffer);
         if(size < 0)
         {
            if(total == 0) return -1;
            throw new EOFException("Stream ended after " + total + " bytes");
         }
         total += size;
         if(size == 0)
         {
            if(System.currentTimeMillis() > limitTime) throw new SocketTimeoutException("Read timed out after " + total + " bytes");
            LockSupport.parkNanos(1000000L);
         }
      }
      return total;
   }

   public static void printBuffer(ByteBuffer dest)
   {
      if(dest == null) return;

      // array() only works on an array-backed buffer.
      byte[] srcArray = dest.array();

      for(int i = 0; i < srcArray.length; i++)
      {
         System.out.print(srcArray[i] + " ");
      }
   }
}

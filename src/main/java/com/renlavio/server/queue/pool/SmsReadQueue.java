/*
 * Reads SMS messages as records of SMS_SUM_BYTE_LENGTH bytes, decoding the common fields and then
 * the SMS fields from one buffer.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.config.SmsBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.MessageUtil;

import java.nio.ByteBuffer;

public class SmsReadQueue extends ReadQueue {
	
	public SmsReadQueue(QueueInfo queueInfo) throws Exception {
		this.queueInfo = queueInfo;
	}
	
	void popBuffer() throws Exception {
		// The record's file position comes from popCounter and the record length, so records are
		// read strictly in push order.
		channel.position(MessageUtil.calcReadPosition(popCounter, SmsBodyConfig.SMS_SUM_BYTE_LENGTH));
		channel.read(dataBuffer);
	}
	
	void getBytesForExtendMessage(BasicMessageDto messageDto) {
		MessageUtil.getBytesForSmsMessage(dataBuffer, messageDto);
	}
	
	void initDataBuffer() {
		// Allocated once and zeroed before each read, so bytes left from the last record never
		// reach the decoder.
		if( dataBuffer == null ) dataBuffer = ByteBuffer.allocateDirect(SmsBodyConfig.SMS_SUM_BYTE_LENGTH);
		dataBuffer.clear();
		for(int loopCnt=0; loopCnt < SmsBodyConfig.SMS_SUM_BYTE_LENGTH; loopCnt++) {
			dataBuffer.put((byte)0);
		}
		dataBuffer.position(0);
	}
}

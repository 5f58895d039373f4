/*
 * Writes SMS messages into the queue file as records of SMS_SUM_BYTE_LENGTH bytes, using the
 * channel, header counts and base checks inherited from WriteQueue.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.SmsBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.MessageUtil;

import java.nio.ByteBuffer;

public class SmsWriteQueue extends WriteQueue {

	public SmsWriteQueue(QueueInfo queueInfo) throws Exception {
		this.queueInfo = queueInfo;
	}
	
	/**
	 * The message text must not be empty and must fit in SMS_MSG_BYTE_LENGTH bytes; either failure
	 * gives MSG_ERROR_SMS_MESSAGE.
	 */
	public int isValidateMessageForExtend(BasicMessageDto messageDto){
		if( (MessageUtil.isEmptyForMessage(messageDto.getUserMessage(), true)
		   || MessageUtil.isOverByteForMessage(messageDto.getUserMessage(), SmsBodyConfig.SMS_MSG_BYTE_LENGTH, false)) ) {
			return ServiceCode.MSG_ERROR_SMS_MESSAGE.getCode();
		}
		 
		return ServiceCode.OK.getCode();
	} 

	/**
	 * Messages failing validation are dropped with no exception. The header is reloaded before the
	 * slot is chosen, and pushCounter is raised and written back only after the record is written,
	 * so readers never count a record that is not yet on disk.
	 */
	public void pushMessageToBuffer(BasicMessageDto messageDto) throws Exception{
		if(isValidateMessage(messageDto) == ServiceCode.OK.getCode()) {
			initDataBuffer();
			MessageUtil.setBytesForCommonMessage(dataBuffer, messageDto);
			MessageUtil.setBytesForSmsMessage(dataBuffer, messageDto);
			
			readHeader();
			if(dataBuffer != null) {
				channel.position(MessageUtil.calcWritePosition(pushCounter, SmsBodyConfig.SMS_SUM_BYTE_LENGTH));
				dataBuffer.flip();
				channel.write(dataBuffer);
				pushCounter++;
				writeHeader();
			}
		}
	}
	
	/**
	 * Allocated once, then zeroed on each push so fields shorter than their slot end in zero
	 * bytes.
	 */
	public void initDataBuffer() {
		if (dataBuffer == null) 
			dataBuffer = ByteBuffer.allocateDirect(SmsBodyConfig.SMS_SUM_BYTE_LENGTH);
		dataBuffer.clear();
		for(int loopCnt=0; loopCnt < SmsBodyConfig.SMS_SUM_BYTE_LENGTH; loopCnt++) {
			dataBuffer.put((byte) 0);
		}
		dataBuffer.position(0);
	}
	
}

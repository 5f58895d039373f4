/*
 * Keeps a queue file on disk whose first 20 bytes are a header holding the creation date as
 * yyyyMMdd text and a push counter as decimal text, and leaves message format, extra checks and
 * buffering to subclasses. initQueue must run after queueInfo is set: it builds the directory from
 * the ROOTPATH system property, opens the file, and either writes a fresh header to an empty file
 * or loads the stored one. writeHeader and readHeader share one header buffer, truncateQueue
 * empties the file when the day changes, and isValidateMessage runs the common field checks before
 * the subclass's own.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.BodyCommonConfig;
import com.renlavio.server.queue.config.QueueConstants;
import com.renlavio.server.queue.config.QueueHeaderConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.FileUtil;
import com.renlavio.server.util.JobFileFactory;
import com.renlavio.server.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public abstract class WriteQueue {
	
	/**
	 * Size in bytes of the header at the start of the queue file, and the capacity of
	 * headerBuffer.
	 */
	private final static int METADATASIZE = 20;
	
	protected ByteBuffer headerBuffer= null;
	/**
	 * Scratch array that readHeader resizes to each field's length before copying the field out.
	 */
	protected byte[] headerArray = null;
	/**
	 * Day the file was started, as yyyyMMdd text; truncateQueue compares it with today's date.
	 */
	protected String createDate="";
	protected int pushCounter=0;
	
	protected String queuePath;
	
	protected FileChannel channel = null;
	
	protected QueueInfo queueInfo = null;
	
	/**
	 * Left for subclasses to fill; initDataBuffer is their hook to allocate it.
	 */
	protected ByteBuffer dataBuffer = null;
	
	protected void initQueuePath() {
		// Reads queueInfo, so queueInfo must be assigned before initQueue or this throws a
		// NullPointerException.
		queuePath = System.getProperty("ROOTPATH") + File.separator + queueInfo.getQueuePath();
		FileUtil.mkdirs(queuePath);				
	}
			
	public void initQueue() throws Exception{
		
		// Allocated before anything else because writeHeader and readHeader both reuse this one
		// 20-byte buffer.
		headerBuffer = ByteBuffer.allocateDirect(METADATASIZE);
		
		initQueuePath();
		queueInfo.setQueueFileName(queuePath + File.separator + queueInfo.getQueueName() + ".queue");

		File file = new File(queueInfo.getQueueFileName());
		channel = new RandomAccessFile(file, "rw").getChannel();
		// An empty file counts as new and gets today's date and a zero counter; otherwise the
		// stored header keeps the date and count from the last run.
		if (file.length() == 0) {
			createDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
			pushCounter = 0;
			writeHeader();				
		} else {
			readHeader();
		}
	}
	
	public void backupQueue() throws IOException{
		// The backup folder is named by today's date, so every backup taken on the same day
		// targets the same folder.
		String backupDir = queuePath + File.separator + "backup" + File.separator + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		JobFileFactory.transferFile(queuePath, queueInfo.getQueueName() + ".queue", backupDir, queueInfo.getQueueName() + ".queue");		
	}
	
	protected void readHeader() throws Exception {
		initHeaderBuffer();
		
		channel.position(0);
		// Reads at most 20 bytes from the file start; any bytes not read stay zero from
		// initHeaderBuffer.
		channel.read(headerBuffer);

		headerArray = new byte[QueueHeaderConfig.CREATE_DATE_LENGTH];			
		headerBuffer.position(QueueHeaderConfig.CREATE_DATE_POSITION);
		headerBuffer.get(headerArray);
		createDate = QueueConstants.getString(headerArray);

		headerArray = new byte[QueueHeaderConfig.PUSH_COUNT_LENGTH];			
		headerBuffer.position(QueueHeaderConfig.PUSH_COUNT_POSITION);
		headerBuffer.get(headerArray);
		// parseInt throws NumberFormatException if the stored count text is not a plain decimal
		// number.
		pushCounter = Integer.parseInt(QueueConstants.getString(headerArray));
				
	}
	
	protected void writeHeader() throws Exception {
		initHeaderBuffer();
		
		channel.position(0);

		// The date goes in from position 0 and the counter at PUSH_COUNT_POSITION as decimal text,
		// e.g. 42 becomes the two bytes '4' and '2', with zero bytes around them.
		headerBuffer.put(createDate.getBytes());
		headerBuffer.position(QueueHeaderConfig.PUSH_COUNT_POSITION);
		headerBuffer.put(Integer.toString(pushCounter).getBytes());

		// flip sets the limit just past the counter digits, so only the bytes from 0 to the end of
		// the counter are written and the trailing zero bytes are not.
		headerBuffer.flip();
		channel.write(headerBuffer);
	}
	
	protected void initHeaderBuffer() {
		// clear restores the limit to 20, and the zero fill wipes a longer date or counter left
		// from an earlier use before the next read or write.
		headerBuffer.clear();
		for (int loopCnt = 0; loopCnt < METADATASIZE; loopCnt++) {
			headerBuffer.put((byte)0);
		}
		headerBuffer.position(0);
	}
	
	public void close() throws IOException {
		// Does nothing if initQueue never ran or the channel is already closed, so repeated calls
		// are harmless.
		if(isOpen()) {
			channel.close();
		}
	}
	
	protected boolean isOpen() {
		if(channel == null) {
			return false;
		}else {
			return channel.isOpen();
		}
	}
	
	public void truncateQueue() throws Exception {
		String thisDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));

		// On the same day the file is kept; on any other day it is cut to zero length and a new
		// header with today's date and a zero counter is written, dropping every queued message.
		if (createDate.equals(thisDate)) {				
			return;
		}else {
			// With a closed channel nothing changes, so createDate stays on the old day and the
			// next call tries again.
			if(isOpen()) {
				readHeader(); 
				channel.truncate(0);
				createDate = thisDate;
				pushCounter = 0;
				writeHeader();					
			}
			return;
		}			
	}
	
	public String getQueueName() {
		// Null until queueInfo is assigned.
		if(queueInfo == null) {
			return null;
		}else {
			return queueInfo.getQueueName(); 
		}
	}
	protected int isValidateMessage(BasicMessageDto messageDto) {
		int result;
		
		// Common checks run first and their first failing code is returned at once; subclass
		// checks run only when every common field passes.
		result = isValidateMessageForCommon(messageDto);		
		if(result != ServiceCode.OK.getCode())
			return result;
		
		return isValidateMessageForExtend(messageDto);
		
	}

	protected int isValidateMessageForCommon(BasicMessageDto messageDto) {
	
		// Fields are checked in a fixed order, each rejected if empty or longer in bytes than its
		// limit, and only the first failure's code is reported.
		if(MessageUtil.isEmptyForMessage(messageDto.getUserId(), true) || MessageUtil.isOverByteForMessage(messageDto.getUserId(), BodyCommonConfig.USERID_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_USERID.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getFeeType(), true) || MessageUtil.isOverByteForMessage(messageDto.getFeeType(), BodyCommonConfig.FEETYPE_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_FEETYPE.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getUnitCost(), true) || MessageUtil.isOverByteForMessage(messageDto.getUnitCost(), BodyCommonConfig.UNITCOST_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_UNITCOST.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getMsgGroupID(), true) || MessageUtil.isOverByteForMessage(messageDto.getMsgGroupID(), BodyCommonConfig.MSGGROUPID_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_MSGGROUPID.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getUserMsgID(), true) || MessageUtil.isOverByteForMessage(messageDto.getUserMsgID(), BodyCommonConfig.MSGID_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_USERMSGID.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getServiceType(), true) || MessageUtil.isOverByteForMessage(messageDto.getServiceType(), BodyCommonConfig.SERVICETYPE_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_SERVICETYPE.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getSendStatus(), true) || MessageUtil.isOverByteForMessage(messageDto.getSendStatus(), BodyCommonConfig.SENDSTATUS_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_SENDSTATUS.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getUserSender(), true) || MessageUtil.isOverByteForMessage(messageDto.getUserSender(), BodyCommonConfig.SENDER_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_USERSENDER.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getUserReceiver(), true) || MessageUtil.isOverByteForMessage(messageDto.getUserReceiver(), BodyCommonConfig.RECEIVER_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_USERRECEIVER.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getRequestDt(), true) || MessageUtil.isOverByteForMessage(messageDto.getRequestDt(), BodyCommonConfig.REQUESTDT_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_REQUESTDT.getCode();
		if(MessageUtil.isEmptyForMessage(messageDto.getRemoteIP(), true) || MessageUtil.isOverByteForMessage(messageDto.getRemoteIP(), BodyCommonConfig.REMOTEIP_BYTE_LENGTH, true))
			return ServiceCode.MSG_ERROR_REMOTEIP.getCode();
		// The router sequence limit is the literal 5 bytes rather than a BodyCommonConfig
		// constant.
		if(MessageUtil.isEmptyForMessage(messageDto.getRouterSeq(), true) || MessageUtil.isOverByteForMessage(messageDto.getRouterSeq(), 5, true))
			return ServiceCode.MSG_ERROR_ROUTERSEQ.getCode();
	
		return ServiceCode.OK.getCode();
	}
	
	/**
	 * Its value is returned unchanged as isValidateMessage's result once the common checks pass,
	 * so ServiceCode.OK's code means the message is accepted.
	 */
	public abstract int isValidateMessageForExtend(BasicMessageDto messageDto);
	 	
	public abstract void pushMessageToBuffer(BasicMessageDto messageDto)throws Exception;

	public abstract void initDataBuffer();
	
	public String getCreateDate() {
		return createDate;
	}
	
	public int getPushCounter() {
		return pushCounter;
	}
	
	public String getQueuePath() {
		return queuePath;
	}
	
	public QueueInfo getQueueInfo() {
		return queueInfo;
	}
}

/*
 * Keeps one user's reports in a file named after the user with ".queue": a head holding the user
 * id, write count and read count as text, then one body slot per report. Pushing writes into the
 * slot of the write count; popping reads the slot of the read count but does not consume it until
 * addReadCounter. Once the write limit is reached and every report has been read, truncateQueue
 * empties the file and restarts both counts at zero. Every operation on the file locks lockObject,
 * and push and pop re-read the head from disk first.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.ReportConfig;
import com.renlavio.server.server.dto.ReportDto;
import com.renlavio.server.util.FileUtil;
import com.renlavio.server.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ReportQueue {
	/**
	 * Guards the channel, both reusable buffers and the counters.
	 */
	private final Object lockObject = new Object();
	private String queuePathFile;
	private String userId;
	private int writeCounter = 0;
	private int readCounter = 0;
	private FileChannel channel = null;
	private ByteBuffer headBuffer = ByteBuffer.allocateDirect(ReportConfig.HEAD_LENGTH);
	private ByteBuffer bodyBuffer = ByteBuffer.allocateDirect(ReportConfig.BODY_LENGTH);
	private byte[] byteArray = null;
	
	public ReportQueue(String queuePathFile, String userId) throws Exception  {
		this.queuePathFile = queuePathFile;
		this.userId = userId;
		initQueue();
	}
	
	private void initQueue() throws Exception {
		FileUtil.mkdirs(queuePathFile);
		File file = new File(queuePathFile + File.separator + userId + ".queue");
		channel = new RandomAccessFile(file, "rw").getChannel();
		
		// An empty file is a new queue and gets a head with zero counts; otherwise the counts come
		// from the head.
		if (file.length() == 0) {
			writeCounter = 0;
			readCounter = 0;
			writeHeader();
		} else {
			readHeader();
		}
	}
	
	public void pushReportToQueue(ReportDto reportDto) throws Exception {
		synchronized(lockObject) {
			// A report that fails validation is dropped with no exception and no count change.
			if(ServiceCode.OK.getCode() != MessageUtil.isValidateMessageForReport(reportDto)) {
				return;
			}
			initBodyBuffer();
			MessageUtil.setBytesForReport(bodyBuffer, reportDto);
			
			// Counts are reloaded so the slot comes from the head on disk.
			readHeader();
			channel.position(MessageUtil.calcWritePositionForReport(writeCounter, ReportConfig.BODY_LENGTH));
			// flip sets the limit at the end of the bytes put, so only those bytes are written.
			bodyBuffer.flip();
			channel.write(bodyBuffer);
			// The count is raised and written back only after the body write succeeded.
			writeCounter++;
			writeHeader();
		}
	}
	
	public ReportDto popReportFromQueue() throws Exception {
		synchronized(lockObject) {
			readHeader();
			if(writeCounter <= readCounter)  {
				return null;
			}
			// Reads without advancing the read count. The caller must call addReadCounter once the
			// report is handled; until then the same report comes back. The buffer is zeroed first,
			// as the last record on disk may be shorter than the one read before it.
			initBodyBuffer();
			channel.position(MessageUtil.calcWritePositionForReport(readCounter, ReportConfig.BODY_LENGTH));
			channel.read(bodyBuffer);
			return MessageUtil.getReportFromBuffer(bodyBuffer);
		}
	}
	
	/**
	 * True only when the limit is reached and everything written has been read, e.g. with
	 * maxWriteCount 100, counts 100 and 100 give true, 100 and 99 give false; it uses the counts
	 * last loaded.
	 */
	public boolean isTruncateQueue(int maxWriteCount) {
		boolean truncate = false;
		synchronized(lockObject) {
			if(writeCounter >= maxWriteCount && writeCounter == readCounter)  {
				truncate = true;
			}
		}
		return truncate;
	}
	
	public boolean isWriteLimit(int maxWriteCount) {
		boolean isLimit = false;
		
		synchronized(lockObject) {
			if(writeCounter >= maxWriteCount)  {
				isLimit = true;
			}
		}
		return isLimit;
	}
	
	public void truncateQueue() throws Exception {
		synchronized(lockObject) {
			if(isOpen()) {
				// Drops every report and the head, then writes a fresh head with zero counts.
				channel.truncate(0);
				writeCounter = 0;
				readCounter = 0;
				writeHeader();
			}
		}
	}
	
	private void readHeader() throws Exception {
		synchronized(lockObject) {
			initHeadBuffer();
			channel.position(0);
			channel.read(headBuffer);
			
			byteArray = new byte[ReportConfig.USER_ID_LENGTH];
			headBuffer.position(ReportConfig.USER_ID_POSITION);
			headBuffer.get(byteArray);
			// trim removes bytes at or below space, which strips the fill left in unused field
			// bytes.
			userId = new String(byteArray).trim();
			
			byteArray = new byte[ReportConfig.WRITE_COUNT_LENGTH];
			headBuffer.position(ReportConfig.WRITE_COUNT_POSITION);
			headBuffer.get(byteArray);
			// A field that is not digits after trimming makes parseInt throw
			// NumberFormatException.
			writeCounter = Integer.parseInt(new String(byteArray).trim());
			
			byteArray = new byte[ReportConfig.READ_COUNT_LENGTH];
			headBuffer.position(ReportConfig.READ_COUNT_POSITION);
			headBuffer.get(byteArray);
			readCounter = Integer.parseInt(new String(byteArray).trim());
		}
	}
	
	/**
	 * Commits the report last returned by popReportFromQueue; the head is written at once, so
	 * after a restart that report is not returned again.
	 */
	public void addReadCounter() throws Exception {
		synchronized(lockObject) {
			readCounter++;
			initHeadBuffer();
			channel.position(0);
			headBuffer.put(userId.getBytes());
			headBuffer.position(ReportConfig.WRITE_COUNT_POSITION);
			headBuffer.put(Integer.toString(writeCounter).getBytes());
			headBuffer.position(ReportConfig.READ_COUNT_POSITION);
			headBuffer.put(Integer.toString(readCounter).getBytes());
			// The write covers the head from its start up to the end of the read count text.
			headBuffer.flip();
			channel.write(headBuffer);
		}
	}
	
	private void writeHeader() throws Exception {
		synchronized(lockObject) {
			initHeadBuffer();
			channel.position(0);
			headBuffer.put(userId.getBytes());
			headBuffer.position(ReportConfig.WRITE_COUNT_POSITION);
			headBuffer.put(Integer.toString(writeCounter).getBytes());
			headBuffer.position(ReportConfig.READ_COUNT_POSITION);
			headBuffer.put(Integer.toString(readCounter).getBytes());
			headBuffer.flip();
			channel.write(headBuffer);
		}
	}
	
	/**
	 * Every head byte is set to SET_DEFAULT_BYTE, so unused parts of each field hold that fill.
	 */
	private void initHeadBuffer() {
		headBuffer.clear();
		for(int loopCnt=0; loopCnt < ReportConfig.HEAD_LENGTH; loopCnt++) {
			headBuffer.put(ReportConfig.SET_DEFAULT_BYTE);
		}
		headBuffer.position(0);
	}
	
	public void initBodyBuffer() {
		bodyBuffer.clear();
		for(int loopCnt=0; loopCnt < ReportConfig.BODY_LENGTH; loopCnt++) {
			bodyBuffer.put((byte)0);
		}
		bodyBuffer.position(0);
	}
	
	public void close() throws IOException {
		if(isOpen()) {
			channel.close();
		}
	}
	
	public boolean isOpen() {
		if(channel == null) {
			return false;
		}else {
			return channel.isOpen();
		}
	}

	public String getQueuePathFile() {
		return queuePathFile;
	}

	public String getUserId() {
		return userId;
	}

	public int getWriteCounter() {
		return writeCounter;
	}

	public int getReadCounter() {
		return readCounter;
	}
}

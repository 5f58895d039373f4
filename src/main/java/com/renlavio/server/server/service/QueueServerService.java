package com.renlavio.server.server.service;

import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.enums.QueueTypeWorker;
import com.renlavio.server.queue.pool.ReadQueue;
import com.renlavio.server.queue.pool.WriteQueue;
import com.renlavio.server.util.CommonUtil;
import com.renlavio.server.util.ServiceUtil;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.simple.JSONObject;

/**
 * Moves messages between a read queue and a write queue of one service type. It saves popped
 * messages through the worker, and on a date change it carries unread messages over through the
 * worker's memory queue.
 */
public class QueueServerService extends Service {
	private String QUEUE_MODE = null;
	private long QUEUE_MODE_CHECK_TIME = 0;
	private long QUEUE_INIT_CHECK_TIME = 0;
	private long SUM_COMMIT_COUNT = 0;
	private WriteQueue writeQueue;
	private ReadQueue readQueue;
	private QueueTypeWorker worker;		// worker module 객체

	public QueueServerService(String serviceName, WriteQueue writeQueue, ReadQueue readQueue) {
		super(serviceName);
		this.writeQueue = writeQueue;
		this.readQueue = readQueue;
		// The worker is chosen by the write queue's service type. Construction fails when no
		// worker exists for that type, so later code can use worker without a null check.
		this.worker = QueueTypeWorker.find(writeQueue.getQueueInfo().getServiceType());

		if(worker == null) throw new RuntimeException("No worker found for " + writeQueue.getQueueInfo().getServiceType());
	}

	public void checkMode() {
		// Re-reads COMMON.QUEUE_MODE at most once every 10 seconds. The check time starts at 0, so
		// the first call always loads it. A missing value falls back to "DB".
		if(System.currentTimeMillis() - QUEUE_MODE_CHECK_TIME > 10000) {
			QUEUE_MODE = PropertyLoader.get("COMMON.QUEUE_MODE");
			if(QUEUE_MODE == null) {
				QUEUE_MODE = "DB";
			}
			QUEUE_MODE = QUEUE_MODE.toUpperCase();
			QUEUE_MODE_CHECK_TIME = System.currentTimeMillis();
		}
	}

	@Override
	public void checkReady() {
		IS_READY_YN = true;
	}

	@Override
	public void initResources() {
		QUEUE_MODE = getProp("COMMON", "QUEUE_MODE");
		if(QUEUE_MODE == null) {
			QUEUE_MODE = "DB";
		}
		try {
			if(isRun()) {
				writeQueue.initQueue();
				readQueue.initQueue();

				// This must run before addQueue and loadMemoryQueue. Messages held in memory are
				// pushed into the write queue only after any truncate, so they are not wiped.
				initQueue();

				worker.addQueue(writeQueue);	// worker 에 해당 type 에 queue 추가
				loadMemoryQueue();				// 메모리 큐의 data 를 write queue 에 load...
			}
		} catch (Exception E) {
			throw new RuntimeException(E);
		}
	}

	/**
	 * 메모리를 지우고 queue 를 truncate 하는 조건
	 * 		1.queue 의 create date 가 현재 날자와 같지 않은 경우 처음 한번만 수행되도록 함
	 * 		2.read queue 의 create date 와 write queue 의 create date 가 같지 않은 경우
	 * @throws Exception
	 */
	private void initQueue() throws Exception {
		boolean isQueueInit = false;
		String writeQueueCreateDate = writeQueue.getCreateDate();
		String readQueueCreateDate = readQueue.getReadXMLDate();
		String thisDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));

		// Queues with different create dates are always reset. With the same date: today's queue
		// is kept; a queue dated getTargetDay(-24) first moves its unread messages into worker
		// memory and is then reset; any other date is reset without moving them.
		if(!readQueueCreateDate.equals(writeQueueCreateDate)) {
			isQueueInit = true;
		} else {
			if(thisDate.equals(writeQueueCreateDate)) {
				isQueueInit = false;
			} else {
				String preDate = CommonUtil.getTargetDay(-24);
				if(writeQueueCreateDate.equals(preDate)) {
					while(true)
					{
						BasicMessageDto messageDto = readQueue.popMessageFromBuffer();
						if (messageDto == null)
							break;
						worker.memoryEnQueue(messageDto);
					}
					isQueueInit = true;
				} else {
					isQueueInit = true;
				}
			}
		}

		if (isQueueInit) {
			SUM_COMMIT_COUNT = 0;
			writeQueue.truncateQueue();
			readQueue.initPopCounter();
		}
	}

	private void loadMemoryQueue() throws Exception {
		// Drains the worker's memory queue into the write queue until memoryDeQueue returns null.
		if (worker.getMemorySize() > 0) {
			while(true) {
				BasicMessageDto messageDto = worker.memoryDeQueue();
				if (messageDto == null)
					break;
				writeQueue.pushMessageToBuffer(messageDto);
			}
		}
	}

	/**
	 * 1분 주기로 날자가 바뀔 때 message queue 검사...
	 * @throws Exception
	 */
	private void checkQueue() throws Exception {
		// Runs at most once per 60 seconds. The timestamp starts at 0, so the first call always
		// checks.
		if (System.currentTimeMillis() - QUEUE_INIT_CHECK_TIME < 60000) {	// 60초 이내이므로 check 하지 않음...
			return;
		}
		QUEUE_INIT_CHECK_TIME = System.currentTimeMillis();
		boolean isQueueInit = false;
		// 현재 날자와 write queue 의 날자가 다를 경우
		String thisDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		String writeQueueCreateDate = writeQueue.getCreateDate();
		// Order matters: the queue is detached from the worker, unread messages go to memory, the
		// queue is truncated and its pop counter reset, then it is re-attached and refilled from
		// memory.
		if(!writeQueueCreateDate.equals(thisDate)) {							// 오늘 write queue 가 아니면
			// read queue 데이터 모두 메모리 큐로 이동
			if (worker != null)
				worker.removeQueue(writeQueue.getQueueInfo().getQueueName());		// 기존 queue 를 worker 에서 지움...
			while(true)
			{
				BasicMessageDto messageDto = readQueue.popMessageFromBuffer();
				if (messageDto == null)
					break;
				worker.memoryEnQueue(messageDto);
			}
			isQueueInit = true;
		}

		if (isQueueInit) {
			SUM_COMMIT_COUNT = 0;
			writeQueue.truncateQueue();
			readQueue.initPopCounter();
			worker.addQueue(writeQueue);
			loadMemoryQueue();
		}
	}

	private void messageService() throws Exception {
		int DB_PROC_COUNT = 0;

		// Saves at most 30 messages per pass. It pauses 10 ms after a busy pass and 1 s after an
		// empty one.
		for(int loopCnt = 0; loopCnt < ServiceUtil.COMMIT_COUNT; loopCnt++) {
			BasicMessageDto messageDto = readQueue.popMessageFromBuffer();
			if (messageDto == null) {
				break;
			}

			// 큐로 해당 테이블에 data 등록
			worker.saveMessageToTable(messageDto);
			DB_PROC_COUNT ++;
			SUM_COMMIT_COUNT ++;
		}

		if (DB_PROC_COUNT > 0) {
			Thread.sleep(10);
		} else {
			Thread.sleep(1000);
		}
	}


	@Override
	public void releaseResources() {
		try {
			if(writeQueue != null) {
				worker.removeQueue(writeQueue.getQueueInfo().getQueueName());
				writeQueue.close();
			}
			if(readQueue != null) {
				readQueue.close();
			}
		} catch (IOException E) {
			throw new RuntimeException(E);
		}
	}

	@Override
	public void doService() {
		while (isRun()) {
			try {
				checkMode();
				checkQueue();
				// Any exception ends doService as a RuntimeException, which Service.run logs.
				messageService();
			} catch (Exception E) {
				throw new RuntimeException(E);
			}
		}
	}

	@Override
	public JSONObject monitorService() {
		return null;
	}

}

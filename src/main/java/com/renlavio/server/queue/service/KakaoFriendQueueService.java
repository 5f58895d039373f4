/*
 * Spring service that carries out QueueAction by delegating each call: file queue calls go to
 * KakaoFriendQueuePool, memory queue calls to KakaoFriendMemoryQueue, and saveMessageToTable
 * stamps a fresh ID and group ID on the message before inserting it through KftMapper. It keeps no
 * state of its own beyond these references.
 */
package com.renlavio.server.queue.service;

import com.renlavio.server.cache.service.SerialNoService;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.mapper.KftMapper;
import com.renlavio.server.queue.pool.KakaoFriendMemoryQueue;
import com.renlavio.server.queue.pool.KakaoFriendQueuePool;
import com.renlavio.server.queue.pool.WriteQueue;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class KakaoFriendQueueService implements QueueAction {
	
	private final KftMapper kftMapper;
	/**
	 * The pool and memory queue come from getInstance when the bean is built, so Lombok's
	 * constructor injects only kftMapper and serialNoService.
	 */
	private final KakaoFriendQueuePool queueInstance = KakaoFriendQueuePool.getInstance();
	private final KakaoFriendMemoryQueue memoryQueue = KakaoFriendMemoryQueue.getInstance();
	private final SerialNoService serialNoService;
	
	@Override
	public int getQueueSize() {
		return queueInstance.getQueueSize();
	}

	@Override
	public boolean isExistQueue(String queueName) {
		return queueInstance.isExistQueue(queueName);
	}

	@Override
	public void removeQueue(String queueName) {
		queueInstance.removeQueue(queueName);
	}

	@Override
	public void addQueue(WriteQueue writeQueue) {
		queueInstance.addQueue(writeQueue);
	}

	@Override
	public void pushQueue(BasicMessageDto basicMessageDto) {
		// A failed push is logged with its cause and thrown on, so the caller does not take the
		// message as queued: the collector sends no ack and the API answers an error.
		try {
			queueInstance.pushQueue(basicMessageDto);
		}catch(Exception e) {
			log.error("Push queue failed", e);
			throw new IllegalStateException("Push queue failed", e);
		}
	}

	@Override
	public int saveMessageToTable(BasicMessageDto basicMessageDto) { 
		String msgID = serialNoService.getSerialNo();
		// The group ID is derived from the serial number by text replacement, e.g. MSGID0001
		// becomes MGRP0001; a serial without MSGID yields a group ID equal to the ID.
		String msgGroupID = msgID.replace("MSGID", "MGRP");
		
		// Any ID or group ID already on the message is overwritten, and the DTO is changed in
		// place, so the caller sees the generated values after the insert.
		basicMessageDto.setId(msgID);
		basicMessageDto.setMsgGroupID(msgGroupID);
		
		log.debug("Save message to table : {}", basicMessageDto);
		return kftMapper.insert(basicMessageDto);
	}

	@Override
	public void memoryEnQueue(BasicMessageDto basicMessageDto) {
		memoryQueue.memoryEnQueue(basicMessageDto);
	}

	@Override
	public BasicMessageDto memoryDeQueue() {
		return memoryQueue.memoryDeQueue();
	}

	@Override
	public int getMemorySize() {
		return memoryQueue.getMemorySize();
	}

	@Override
	public boolean isMemoryEmpty() {
		return memoryQueue.isMemoryEmpty();
	}
}

/*
 * Hands each QueueService enum constant its Spring-managed queue service once the beans exist, so
 * code that holds only the enum can reach the matching service through it. postConstruct walks
 * every constant and calls setService with the bean named by its case, after field injection has
 * filled all five fields.
 */
package com.renlavio.server.queue.service;

import com.renlavio.server.queue.enums.QueueService;

import jakarta.annotation.PostConstruct;

import java.util.EnumSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueueServiceInjector {
	
	@Autowired
	private SmsQueueService smsQueueService;
	
	@Autowired
	private LmsQueueService lmsQueueService;

	@Autowired
	private MmsQueueService mmsQueueService;

	@Autowired
	private KakaoAlarmQueueService kakaoAlarmQueueService;
	
	@Autowired
	private KakaoFriendQueueService kakaoFriendQueueService;

	@PostConstruct
	public void postConstruct() {
		for(QueueService svc  : EnumSet.allOf(QueueService.class)) {
			switch(svc){
			case SMS_QUEUE_SERVICE:
				svc.setService(smsQueueService);
				break;
			case LMS_QUEUE_SERVICE:
				svc.setService(lmsQueueService);
				break;
			case MMS_QUEUE_SERVICE:
				svc.setService(mmsQueueService);
				break;
			case KAT_QUEUE_SERVICE:
				svc.setService(kakaoAlarmQueueService);
				break;
			case KFT_QUEUE_SERVICE:
				svc.setService(kakaoFriendQueueService);
				break;
			// Constants without a case here are left with whatever service they already had.
			default:
				break;
			}
		}		
	}
	
}

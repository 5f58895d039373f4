/*
 * Every five seconds, counted from the end of the previous run, compares the member and config
 * last-modified times that MemberService reports for the configured schema with the pair it stored
 * last time. On the first run, or when either time differs, it clears all cached members and
 * stores the newly read times; otherwise it does nothing.
 */
package com.renlavio.server.scheduler.service;

import com.renlavio.server.cache.service.MemberService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 설명 :
 *      할당된 회원 설정정보 리스트를 캐싱하는 서비스
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class CacheScheduleService {

    private final MemberService memberService;

    @Value("${agent.db-name}")
    private String tableSchema;

    private String member_last_modified_time = null;

    private String config_last_modified_time = null;


    @Scheduled(fixedDelay = 5000)
    public void doService() throws Exception {
        doMemberService();
    }

    private void doMemberService() {
        // Either stored time still null means no pair is saved yet, including when a lookup
        // returned null, so that run clears the cache again.
        if (member_last_modified_time != null && config_last_modified_time != null) {
            if (member_last_modified_time.equals(memberService.getMemberLastModifiedTime(tableSchema)) &&
                    config_last_modified_time.equals(memberService.getConfigLastModifiedTime(tableSchema))) {
                return;
            } else {
                log.info("Member List Info is Delete And Caching~~~");
                // The clear happens before the times are read again, so the stored pair is the one
                // fetched after the clear.
                memberService.deleteAllMember();
                member_last_modified_time = memberService.getMemberLastModifiedTime(tableSchema);
                config_last_modified_time = memberService.getConfigLastModifiedTime(tableSchema);
            }
        } else {
            log.info("Member List Info is First Caching~~~");
            memberService.deleteAllMember();
            member_last_modified_time = memberService.getMemberLastModifiedTime(tableSchema);
            config_last_modified_time = memberService.getConfigLastModifiedTime(tableSchema);
        }
    }
}

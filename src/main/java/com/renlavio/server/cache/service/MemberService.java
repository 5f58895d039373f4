/*
 * Reads and updates member rows through MemberMapper and keeps list() and get() results in the
 * Spring cache "cacheMember". list() is stored under Spring's default no-argument key and each
 * get() under its member id, so the two kinds of entry never overwrite each other. Entries leave
 * the cache only through deleteAllMember(), which drops both kinds, or deleteOneMember(), which
 * drops one id. The status updates do not evict, so a cached entry keeps the old status until one
 * of these is called.
 */
package com.renlavio.server.cache.service;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.cache.mapper.MemberMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class MemberService {
    private static final Logger log = LoggerFactory.getLogger(MemberService.class);

    private final MemberMapper memberMapper;

    public String getMemberLastModifiedTime(final String tableSchema) {
        return memberMapper.getMemberLastModifiedTime(tableSchema);
    }

    public String getConfigLastModifiedTime(final String tableSchema) {
        return memberMapper.getConfigLastModifiedTime(tableSchema);
    }

    @Transactional(readOnly = true)
    @Cacheable(value = "cacheMember")
    public List<MemberDto> list() {
        return memberMapper.list();
    }

    @Transactional(readOnly = true)
    @Cacheable(value = "cacheMember", key = "#mberId")
    public MemberDto get(final String mberId) {
        return memberMapper.get(mberId);
    }

    /**
     * The annotation performs the eviction through the Spring proxy and the body only logs, so a
     * call from inside this class would evict nothing.
     */
    @CacheEvict(value = "cacheMember", allEntries = true)
    public void deleteAllMember() {
        log.info("Cache All Clear");
    }

    @CacheEvict(value = "cacheMember", key = "#mberId")
    public void deleteOneMember(final String mberId) {
        log.info("Cache Clear: {}", mberId);
    }

    @Transactional
    public int updateStts(MemberDto params) {
        return memberMapper.updateStts(params);
    }

    public int updateStts(String mberId, String mberSttus) {
        MemberDto params = new MemberDto();
        params.setMberId(mberId);
        params.setMberSttus(mberSttus);
        return memberMapper.updateStts(params);
    }
}

/*
 * Produces the next serial number. A null from the lock query means no row exists yet, so one is
 * inserted; otherwise the existing row is updated. The new value is then read back.
 */
package com.renlavio.server.cache.service;

import com.renlavio.server.cache.mapper.SerialNoMapper;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SerialNoService {
    private static final Logger log = LoggerFactory.getLogger(SerialNoService.class);

    private final SerialNoMapper serialNoMapper;

    /**
     * All three mapper calls run in this one transaction, so the write and the read-back commit or
     * roll back together.
     */
    @Transactional
    public String getSerialNo() {
        if (serialNoMapper.getSerialNoForLock() == null) {
            serialNoMapper.insert();
        }
        else {
            serialNoMapper.update();
        }

        return serialNoMapper.getSerialNo();
    }
}

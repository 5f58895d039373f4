/*
 * Supplies the record layout that ReadQueue needs for records of
 * MediaBodyConfig.LMS_SUM_BYTE_LENGTH bytes. popBuffer loads the slot selected by popCounter into
 * dataBuffer, and getBytesForExtendMessage decodes the media fields from that buffer.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.config.MediaBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.MessageUtil;

import java.nio.ByteBuffer;

/**
 * 장문 읽기
 */
public class LmsReadQueue extends ReadQueue {
    public LmsReadQueue(QueueInfo queueInfo) throws Exception {
        this.queueInfo = queueInfo;
    }

    /**
     * The seek must come first because the offset depends on popCounter and the record length, so
     * a stale position would read the wrong slot.
     */
    @Override
    void popBuffer() throws Exception {
        // 버퍼에 읽어야 할 위치 지정
        this.channel.position(MessageUtil.calcReadPosition(this.popCounter, MediaBodyConfig.LMS_SUM_BYTE_LENGTH));
        // 버퍼에 데이타 읽기
        this.channel.read(this.dataBuffer);
    }

    @Override
    void getBytesForExtendMessage(BasicMessageDto messageDto) {
        MessageUtil.getBytesForMediaMessage(dataBuffer, messageDto);
    }

    @Override
    void initDataBuffer() {
        // 데이타를 ByteBuffer에 넣기 위해서 ByteBuffer 초기화 작업을 한다
        if(this.dataBuffer == null) {
            this.dataBuffer = ByteBuffer.allocateDirect(MediaBodyConfig.LMS_SUM_BYTE_LENGTH);
        }

        this.dataBuffer.clear();

        // Zero-fills the whole buffer so that bytes from the previous record cannot leak into a
        // shorter read.
        for(int loopCnt=0; loopCnt<MediaBodyConfig.LMS_SUM_BYTE_LENGTH; loopCnt++) {
            this.dataBuffer.put((byte) 0);
        }

        this.dataBuffer.position(0);
    }
}

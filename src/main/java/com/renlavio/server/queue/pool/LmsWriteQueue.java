package com.renlavio.server.queue.pool;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.MediaBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.MessageUtil;

import java.nio.ByteBuffer;

/**
 * Writes long messages into fixed 2221-byte slots. The subject must be non-empty and within 60
 * bytes, and the message non-empty and within 2000 bytes.
 */
public class LmsWriteQueue extends WriteQueue {

    /* 생성자 */
    public LmsWriteQueue(QueueInfo queueInfo) throws Exception {
        this.queueInfo = queueInfo;
    }

    /* 메시지 기타 정보 체크 */
    @Override
    public int isValidateMessageForExtend(BasicMessageDto messageDto) {

        /* 제목 체크 */
        if(MessageUtil.isEmptyForMessage(messageDto.getUserSubject(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getUserSubject(), MediaBodyConfig.SUBJECT_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_SUBJECT.getCode();
        }

        /* 메시지 체크 */
        if(MessageUtil.isEmptyForMessage(messageDto.getUserMessage(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getUserMessage(), MediaBodyConfig.MEDIA_MSG_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_MESSAGE.getCode();
        }

        return ServiceCode.OK.getCode();
    }

    /* 메시지 버퍼에 쓰기  */
    @Override
    public void pushMessageToBuffer(BasicMessageDto messageDto) throws Exception {

        // A message that fails validation is dropped and pushCounter stays unchanged. The header
        // is read before pushCounter sets the slot position, and the header is written only after
        // the record and the counter update.
        if(this.isValidateMessage(messageDto) == ServiceCode.OK.getCode()) {
            // 데이타를 ByteBuffer에 넣기 위해서 ByteBuffer 초기화 작업을 한다
            initDataBuffer();

            // 공통 메시지 데이타를 ByteBuffer에 넣는다
            MessageUtil.setBytesForCommonMessage(dataBuffer, messageDto);

            // 장문 메시지 데이타를 ByteBuffer에 넣는다
            MessageUtil.setBytesForMediaMessage(dataBuffer, messageDto);

            // 헤더를 읽는다
            readHeader();

            // ByteBuffer가 정상인지 검사한다
            if (dataBuffer != null) {

                // 버퍼에 쓰기 위한 위치 지정한다
                this.channel.position(MessageUtil.calcWritePosition(pushCounter, MediaBodyConfig.LMS_SUM_BYTE_LENGTH));

                // 버퍼에서 읽을 수 있도록 플립한다
                dataBuffer.flip();

                // 버퍼에 데이타 쓰기
                this.channel.write(dataBuffer);

                // 메세지 카운터 작업
                pushCounter++;

                // 헤더 쓰기 작업을 한다
                writeHeader();
            }
        }
    }

    @Override
    public void initDataBuffer() {
        // 데이타를 ByteBuffer에 넣기 위해서 ByteBuffer 초기화 작업을 한다
        if(this.dataBuffer == null) {
            // 2221 bytes per record; this size must match the long message read queue.
            this.dataBuffer = ByteBuffer.allocateDirect(MediaBodyConfig.LMS_SUM_BYTE_LENGTH);
        }

        this.dataBuffer.clear();

        // Zero-fills the slot so short and unset fields are written as zeros, not leftovers from
        // the previous message.
        for(int loopCnt=0; loopCnt<MediaBodyConfig.LMS_SUM_BYTE_LENGTH; loopCnt++) {
            this.dataBuffer.put((byte) 0);
        }

        this.dataBuffer.position(0);
    }
}

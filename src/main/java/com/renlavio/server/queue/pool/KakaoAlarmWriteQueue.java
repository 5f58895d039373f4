/*
 * Turns a message into one fixed-size record of KAKAO_SUM_BYTE_LENGTH bytes and writes it to the
 * queue's file channel. pushMessageToBuffer validates the message and zero-fills dataBuffer. It
 * then encodes the common fields and the Kakao fields, reads the header, and writes at the slot
 * computed from pushCounter. Finally it increments pushCounter and writes the header. A message
 * that fails validation is skipped silently.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.KakaoBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.MessageUtil;

import java.nio.ByteBuffer;

/**
 * 큐에 메시지를 저장
 */
public class KakaoAlarmWriteQueue extends WriteQueue {

    public KakaoAlarmWriteQueue(QueueInfo queueInfo) throws Exception {
        this.queueInfo = queueInfo;
    }

    /**
     * Checks the subject, message, sender key and template code in that order and returns the code
     * of the first failure. Each field must be non-empty and within its KakaoBodyConfig byte
     * limit.
     */
    @Override
    public int isValidateMessageForExtend(BasicMessageDto messageDto) {

        /* 제목 체크 */
        if(MessageUtil.isEmptyForMessage(messageDto.getUserSubject(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getUserSubject(), KakaoBodyConfig.SUBJECT_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_SUBJECT.getCode();
        }

        /* 메시지 체크 */
        if(MessageUtil.isEmptyForMessage(messageDto.getUserMessage(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getUserMessage(), KakaoBodyConfig.MEDIA_MSG_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_MESSAGE.getCode();
        }

        // Failures of the sender key and template code reuse MSG_ERROR_MEDIA_MESSAGE, so the code
        // alone does not distinguish them from a bad message body.
        if(MessageUtil.isEmptyForMessage(messageDto.getKakaoSenderKey(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getKakaoSenderKey(), KakaoBodyConfig.KAKAO_SENDER_KEY_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_MESSAGE.getCode();
        }

        if(MessageUtil.isEmptyForMessage(messageDto.getKakaoTemplateCode(), true) ||
                MessageUtil.isOverByteForMessage(messageDto.getKakaoTemplateCode(), KakaoBodyConfig.KAKAO_TEMPLATE_CODE_BYTE_LENGTH, false)) {
            return ServiceCode.MSG_ERROR_MEDIA_MESSAGE.getCode();
        }

        return ServiceCode.OK.getCode();
    }

    @Override
    public void pushMessageToBuffer(BasicMessageDto messageDto) throws Exception {

        // Any result other than OK skips the write and leaves pushCounter and the header
        // untouched.
        if(this.isValidateMessage(messageDto) == ServiceCode.OK.getCode()) {
            // 데이타를 ByteBuffer에 넣기 위해서 ByteBuffer 초기화 작업을 한다
            initDataBuffer();

            // 공통 메시지 데이타를 ByteBuffer에 넣는다
            MessageUtil.setBytesForCommonMessage(dataBuffer, messageDto);

            // 카카오 메시지 데이타를 ByteBuffer에 넣는다
            MessageUtil.setBytesForKakaoMessage(dataBuffer, messageDto);

            // 헤더를 읽는다
            readHeader();

            // ByteBuffer가 정상인지 검사한다
            if (dataBuffer != null) {

                // 버퍼에 쓰기 위한 위치 지정한다
                this.channel.position(MessageUtil.calcWritePosition(pushCounter, KakaoBodyConfig.KAKAO_SUM_BYTE_LENGTH));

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
            this.dataBuffer = ByteBuffer.allocateDirect(KakaoBodyConfig.KAKAO_SUM_BYTE_LENGTH);
        }

        this.dataBuffer.clear();

        for(int loopCnt=0; loopCnt<KakaoBodyConfig.KAKAO_SUM_BYTE_LENGTH; loopCnt++) {
            this.dataBuffer.put((byte) 0);
        }

        // Position goes back to 0 for encoding. The later flip sets the limit to where encoding
        // stopped, so only the encoded bytes are written, not necessarily the whole slot.
        this.dataBuffer.position(0);
    }
}

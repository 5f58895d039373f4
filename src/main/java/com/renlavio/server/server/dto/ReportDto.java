package com.renlavio.server.server.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <pre>
 * 설명 :
 *      DB로부터 수신된 메시지의 레포트 정보를 담는 DTO
 */
@Getter
@Setter
@ToString
public class ReportDto {
    /**
     * All fields, including rsltDate and rsltCode, are kept as strings and are not parsed here.
     */
    private String msgId; // 메시지 고유 아이디

    private String userId; // USER_ID

    private String agentMsgId; // 에이전트 메시지 아이디

    private String agentCode; // 에이전트 코드

    private String msgType; // 메시지 타입

    private String rsltDate; // 레포트 처리 날짜

    private String rsltCode; // 레포트 처리 결과

    private String rsltNet; // 레포트 처리 통신사
}

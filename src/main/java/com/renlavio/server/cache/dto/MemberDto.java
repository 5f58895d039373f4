/*
 * Holds one member's cached settings: identity and access key, per-message prices, per-service use
 * flags, send limits, agent codes and IP restrictions.
 */
package com.renlavio.server.cache.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class MemberDto {
    // 기본 정보
    private String mberId;
    private String accessKey;
    private String mberSttus;
    // 단가
    private float shortPrice;
    private float longPrice;
    private float picturePrice;
    private float picture2Price;
    private float picture3Price;
    private float kakaoAtPrice;
    private float kakaoFtPrice;
    private float kakaoFtImgPrice;
    private float kakaoFtWideImgPrice;
    // 개별 서비스 사용여부
    private String smsUseYn;
    private String lmsUseYn;
    private String mmsUseYn;
    private String kakaoAtUseYn;
    private String kakaoFtUseYn;
    // 서비스 별 제한 수
    private int smsLimitCount;
    private int lmsLimitCount;
    private int mmsLimitCount;
    private int kakaoAtLimitCount;
    private int kakaoFtLimitCount;
    // 서비스 별 에이전트 설정
    private String smsAgentCode;
    private String lmsAgentCode;
    private String mmsAgentCode;
    private String kakaoAtAgentCode;
    private String kakaoFtAgentCode;
    // IP 관련 설정
    private String ipLimitYn;
    private String allowIpBasic;
    private String allowIpExtend;
}

/*
 * Builder-made holder for a parsed packet header: error flag, version, command code and body
 * length.
 */
package com.renlavio.server.server.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <pre>
 * 설명 :
 *      패킷 헤더 정보
 */
@Getter
@Setter
@ToString
@Builder
public class HeaderDto {
    private boolean isError;

    private String version;

    private int command;

    private int bodyLength;
}

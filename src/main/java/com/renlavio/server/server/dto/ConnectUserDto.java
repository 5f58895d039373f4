package com.renlavio.server.server.dto;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.server.config.ServerConfig;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <pre>
 * 설명 :
 *      사용자의 connect 정보를 담는 DTO
 */
@Getter
@Setter
@ToString
@Builder
public class ConnectUserDto {
    private boolean isLogin;

    private Long lastTrafficTime;

    private String serviceType;

    private String userId;

    private String remoteIP;

    /**
     * A final field with an initializer gets no setter and no builder method, so it is always "A".
     */
    private final String feeType = "A";

    private int command;

    private MemberDto memberDto;

    /**
     * <pre>
     * 기능 :
     *      해당 클라이언트의 연결 유효성을 체크한다.
     *
     * 매개변수 :
     *      없음
     *
     * 반환 :
     *      0: 연결이 유효한 경우
     *      1: BIND 패킷이 올바르게 수신되지 않은 경우
     *      2: LINK_CHECK 패킷이 올바르게 수신되지 않은 경우
     *
     */
    public int isAlive() {
        // Logged-in clients are judged against the 10 second LINK_CHECK limit, others against the
        // 5 second BIND limit.
        if (isLogin) {
            // lastTrafficTime must be set first, because unboxing null throws. For example, 6000
            // ms idle returns 1 before login and 0 after.
            if (System.currentTimeMillis() - lastTrafficTime > ServerConfig.LIMIT_LINK_CHECK_TIMEOUT) {
                return 2;
            } else {
                return 0;
            }
        } else {
            if (System.currentTimeMillis() - lastTrafficTime > ServerConfig.LIMIT_BIND_TIMEOUT) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Call this on every received packet so that isAlive measures idle time.
     */
    public void updateLastTrafficTime() {
        this.lastTrafficTime = System.currentTimeMillis();
    }

}

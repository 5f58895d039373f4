package com.renlavio.server.server.dto;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.server.config.ServerConfig;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <pre>
 * 설명 :
 *      레포트 사용자의 connect 정보를 담는 DTO
 */
@Getter
@Setter
@ToString
@Builder
public class ReportUserDto {
    private boolean isLogin;

    /**
     * This stays null until set. isAlive unboxes it, so calling isAlive before setting it throws
     * NullPointerException.
     */
    private Long lastTrafficTime;

    private String userId;

    private String remoteIP;

    private String queuePath;

    private ReportQueue reportQueue;

    private MemberDto memberDto;

    private int command;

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
        // Logged-in users get 10 seconds between packets, and unbound ones get 5. For example,
        // 7000 ms idle returns 0 after login and 1 before.
        if (isLogin) {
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
     * Refresh this on every received packet, or live connections are reported as dead.
     */
    public void updateLastTrafficTime() {
        this.lastTrafficTime = System.currentTimeMillis();
    }

}

package com.renlavio.server.server.config;

/**
 * <pre>
 * 설명 :
 *      서버관련 설정 정보
 */
public final class ServerConfig {

    public static final int CYCLE_SOCKET_TIMEOUT = 3000; // 소켓 타임아웃 주기( 3초 )

    /**
     * The BIND limit is shorter than the LINK_CHECK limit, so connections that never bind are
     * dropped sooner.
     */
    public static final int LIMIT_BIND_TIMEOUT = 5000; // 연결 후 BIND 대기 제한 시간( 5초 )

    public static final int LIMIT_LINK_CHECK_TIMEOUT = 10000; // 로그인 후 LINK_CHECK 대기 제한 시간( 10초 )

    public static final Long INTERVAL_PROPERTY_RELOAD_TIME = 3000L; // 프로퍼티 갱신 주기( 3초 )
}

/*
 * Fixed-width byte layout of a KAKAO body that follows the common body fields; each position is
 * the previous position plus that field's length, so the later offsets shift together when one
 * length changes.
 */
package com.renlavio.server.queue.config;

public final class KakaoBodyConfig {

	public static final int SUBJECT_BYTE_LENGTH = 60;
	public static final int SUBJECT_BYTE_POSITION = BodyCommonConfig.COMMON_SUM_BYTE_LENGTH;
	public static final int MEDIA_MSG_BYTE_LENGTH = 2000;
	public static final int MEDIA_MSG_BYTE_POSITION = SUBJECT_BYTE_POSITION + SUBJECT_BYTE_LENGTH;
	public static final int KAKAO_SENDER_KEY_BYTE_LENGTH = 40;
	public static final int KAKAO_SENDER_KEY_BYTE_POSITION = MEDIA_MSG_BYTE_POSITION + MEDIA_MSG_BYTE_LENGTH;
	public static final int KAKAO_TEMPLATE_CODE_BYTE_LENGTH = 64;
	public static final int KAKAO_TEMPLATE_CODE_BYTE_POSITION = KAKAO_SENDER_KEY_BYTE_POSITION + KAKAO_SENDER_KEY_BYTE_LENGTH;
	public static final int FILENAME_JSON_BYTE_LENGTH = 128;
	public static final int FILENAME_JSON_BYTE_POSITION = KAKAO_TEMPLATE_CODE_BYTE_POSITION + KAKAO_TEMPLATE_CODE_BYTE_LENGTH;
	/**
	 * Total body size: with C as the common length, the fields start at C, C+60, C+2060, C+2100
	 * and C+2164, ending at C+2292.
	 */
	public static final int KAKAO_SUM_BYTE_LENGTH = BodyCommonConfig.COMMON_SUM_BYTE_LENGTH + SUBJECT_BYTE_LENGTH + MEDIA_MSG_BYTE_LENGTH + KAKAO_SENDER_KEY_BYTE_LENGTH + KAKAO_TEMPLATE_CODE_BYTE_LENGTH + FILENAME_JSON_BYTE_LENGTH;

}

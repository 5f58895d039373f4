/*
 * SMS body layout: a 160-byte message placed right after the common body fields, which set both
 * its position and the summed length.
 */
package com.renlavio.server.queue.config;

public final class SmsBodyConfig {

	public static final int SMS_MSG_BYTE_LENGTH  = 160;
	public static final int SMS_MSG_BYTE_POSITION  = BodyCommonConfig.COMMON_SUM_BYTE_LENGTH;
	public static final int SMS_SUM_BYTE_LENGTH = SMS_MSG_BYTE_LENGTH + BodyCommonConfig.COMMON_SUM_BYTE_LENGTH;

}

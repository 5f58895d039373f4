/*
 * Byte layout of report data: a 40-byte head holding the user id and the write and read counts,
 * then 44-byte bodies with message id, agent code, send time, telecom and result. Each position
 * equals the sum of the lengths before it, for example 39 + 5 = 44 for the result.
 */
package com.renlavio.server.queue.config;

public final class ReportConfig {

	public static final int USER_ID_LENGTH = 20;
	public static final int USER_ID_POSITION = 0;
	public static final int WRITE_COUNT_LENGTH = 10;
	public static final int WRITE_COUNT_POSITION = 20;
	public static final int READ_COUNT_LENGTH = 10;
	public static final int READ_COUNT_POSITION = 30;
	public static final int HEAD_LENGTH = 40;
	public static final int MSG_ID_LENGTH = 20;  
	public static final int MSG_ID_POSITION = 0;  
	public static final int AGENT_CODE_LENGTH = 2;  
	public static final int AGENT_CODE_POSITION = 20;  
	public static final int SEND_TIME_LENGTH = 14;  
	public static final int SEND_TIME_POSITION = 22;  
	public static final int TELECOM_LENGTH = 3;  
	public static final int TELECOM_POSITION = 36;  
	public static final int RESULT_LENGTH = 5;  
	public static final int RESULT_POSITION = 39;  
	public static final int BODY_LENGTH = 44;
	/**
	 * A space byte, not the NUL byte that QueueConstants uses.
	 */
	public static final byte SET_DEFAULT_BYTE = ' '; 
	 
}

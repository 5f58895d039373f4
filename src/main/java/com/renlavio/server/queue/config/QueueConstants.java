package com.renlavio.server.queue.config;

/**
 * These lengths are literals, not derived from the body layout classes, so changing one side does
 * not change the other.
 */
public final class QueueConstants {

	// Queue Header Size
	public static final int QUEUE_HEADER_LENGTH = 20;

	// Queue Pool 
	public static final int SMS_TOTAL_BYTE_LENGTH = 473;
	public static final int MMS_TOTAL_BYTE_LENGTH = 3365;

	// 유저시퀀스
	public static final int USERSEQ_BYTE_LENGTH = 10;
	// 서비스 아이디 
	public static final int USERID_BYTE_LENGTH = 20;
	// 과금타입 
	public static final int FEETYPE_BYTE_LENGTH = 1;
	// 단가 
	public static final int UNITCOST_BYTE_LENGTH = 10;
	// 충전타입
	public static final int CASHTYPE_BYTE_LENGTH = 1;
	// 사용자 메세지 아이디 
	public static final int MSGID_BYTE_LENGTH = 20;
	// 메세지 그룹 아이디 
	public static final int MSGGROUPID_BYTE_LENGTH = 20;
	// 서비스타입 
	public static final int SERVICETYPE_BYTE_LENGTH = 1;
	// 메세지 발송상태 
	public static final int SENDSTATUS_BYTE_LENGTH = 4;
	// 발신번호 
	public static final int SENDER_BYTE_LENGTH = 12;
	// 수신번호
	public static final int RECEIVER_BYTE_LENGTH = 12;
	// 예약시간 
	public static final int RESERVEDT_BYTE_LENGTH = 15;
	// 요청시간 
	public static final int REQUESTDT_BYTE_LENGTH = 15;
	// 아이피 
	public static final int REMOTEIP_BYTE_LENGTH = 25;
	// 송신서버 발송순서 
	public static final int ROUTERSEQ_BYTE_LENGTH = 6;
	// 특수문자 치환설정 
	public static final int KISAFILTER_BYTE_LENGTH = 1;
	// 첨부파일 수량
	public static final int FILECNT_BYTE_LENGTH = 2;
	// 첨부파일 사이즈
	public static final int FILESIZE_BYTE_LENGTH = 2;
	// 첨부파일 명
	public static final int FILENAME_BYTE_LENGTH  = 128;
	// MMS제목
	public static final int SUBJECT_BYTE_LENGTH  = 60;
	// SMS 메세지 
	public static final int SMSMSG_BYTE_LENGTH  = 240;
	// MMS 메세지 
	public static final int MMSMSG_BYTE_LENGTH  = 3000;

	// REPORT Queue
	public static final int REPORT_TOTAL_LENGTH = 62;
	/**
	 * The five report fields add up to REPORT_TOTAL_LENGTH: 20 + 12 + 20 + 3 + 7 = 62.
	 */
	public static final int REPORT_MSGID_LENGTH = 20;
	public static final int REPORT_RECEIVER_LENGTH = 12;
	public static final int REPORT_SENDDT_LENGTH = 20;  
	public static final int REPORT_RESULT_LENGTH = 3;
	public static final int REPORT_TELECOM_LENGTH = 7;

	/**
	 * NUL marks unused bytes in fixed-width fields.
	 */
	public static final byte SET_DEFAULT_BYTE = '\0'; 

	/**
	 * Builds a string from the bytes that are not NUL; null if there are none.
	 */
	public static String getString(byte[] srcArray) {  
		if( srcArray == null ) return null;
		int size = 0; 
		// Every NUL is dropped, not only trailing ones: bytes A, NUL, B give "AB". An empty array
		// also yields null.
		for (int i = 0, len = srcArray.length; i < len; i++) { if (srcArray[i] != SET_DEFAULT_BYTE) size++; } 
		byte[] destArray = null; int index = 0;
		if( size > 0 ) {
			destArray = new byte[size]; 
			for (int i = 0, len = srcArray.length; i < len; i++) { if (srcArray[i] != SET_DEFAULT_BYTE) { destArray[index++] = srcArray[i]; } } 
		}
		// Decoded with the platform default charset, so multi-byte text depends on the JVM
		// setting.
		return ( destArray == null? null : new String(destArray));
	}
}

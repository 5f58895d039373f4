/*
 * Maps numeric result codes to fixed text messages for message-queue validation: 200 is success,
 * 3xx flag bad common fields, 400 the SMS body, 5xx the LMS/MMS/KAKAO subject or body, 6xx KAKAO
 * keys, 8xx report data, and 999 anything else. The static lookup scans every constant, so codes
 * must stay unique for a code to map to one message.
 */
package com.renlavio.server.config;

public enum ServiceCode {

	OK(200, "Success"),
	MSG_ERROR_USERID(300, "userId is Null OR is Over Limit Byte"),
	MSG_ERROR_FEETYPE(301, "feeType is Null OR is Over Limit Byte"),
	MSG_ERROR_UNITCOST(302, "unitCost is Null OR is Over Limit Byte"),
	MSG_ERROR_MSGGROUPID(303, "msgGroupID is Null OR is Over Limit Byte"),
	MSG_ERROR_USERMSGID(304, "userMsgID is Null OR is Over Limit Byte"),
	MSG_ERROR_SERVICETYPE(305, "serviceType is Null OR is Over Limit Byte"),
	MSG_ERROR_SENDSTATUS(306, "sendStatus is Null OR is Over Limit Byte"),
	MSG_ERROR_USERSENDER(307, "userSender is Null OR is Over Limit Byte"),
	MSG_ERROR_USERRECEIVER(308, "userReceiver is Null OR is Over Limit Byte"),
	MSG_ERROR_REQUESTDT(309, "requestDt is Null OR is Over Limit Byte"),
	MSG_ERROR_REMOTEIP(310, "remoteIP is Null OR is Over Limit Byte"),
	MSG_ERROR_ROUTERSEQ(311, "routerSeq is Null OR is Over Limit Byte"),
	MSG_ERROR_SMS_MESSAGE(400, "SMS Message is Null OR is Over Limit Byte"),
	MSG_ERROR_MEDIA_SUBJECT(500, "LMS, MMS, KAKAO Subject is Null OR is Over Limit Byte"),
	MSG_ERROR_MEDIA_MESSAGE(501, "LMS, MMS, KAKAO Message is Null OR is Over Limit Byte"),
	MSG_ERROR_KAKAO_SENDER_KEY(600, "KAKAO_SENDER_KEY is Null OR is Over Limit Byte"),
	MSG_ERROR_KAKAO_TEMPLATE_CODE(601, "KAKAO_TEMPLATE_CODE is Null OR is Over Limit Byte"),
	MSG_ERROR_REPORT(800, "REPORT DATA is Null OR is invalid"),
	MSG_ERROR_REPORT_MSG_ID(801, "MSG_ID is Null OR is Over Limit Byte"),
	MSG_ERROR_REPORT_AGENT_CODE(802, "AGENT_CODE is Null OR is Over Limit Byte"),
	MSG_ERROR_REPORT_SEND_TIME(803, "SEND_TIME is Null OR is Over Limit Byte"),
	MSG_ERROR_REPORT_TELECOM(804, "TELECOM is Null OR is Over Limit Byte"),
	MSG_ERROR_REPORT_RESULT(805, "RESULT is Null OR is Over Limit Byte"),
	ETC_ERROR(999, "ETC ERROR");

	private Integer code;
	private String message;

	ServiceCode(Integer code, String msg) {
		this.code = code;
		this.message = msg;
	}

	/**
	 * Returns the message for a numeric code, or the literal "etc" when the code is null or
	 * matches no constant; for example 302 yields the unitCost text, while 404 falls through to
	 * "etc".
	 */
	public static String getMessage( Integer code ) {

		if( code == null ) {
			return "etc";
		}

		for( ServiceCode resCode : ServiceCode.values() ) {
			// equals compares Integer values, so codes outside the small boxed-integer cache still
			// match; the first matching constant in declaration order wins.
			if( resCode.getCode().equals(code) ) {
				return resCode.getMessage();
			}
		}

		return "etc";
	}

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

}

package com.renlavio.server.util;

import com.renlavio.server.config.ServiceCode;
import com.renlavio.server.queue.config.BodyCommonConfig;
import com.renlavio.server.queue.config.KakaoBodyConfig;
import com.renlavio.server.queue.config.MediaBodyConfig;
import com.renlavio.server.queue.config.QueueConstants;
import com.renlavio.server.queue.config.QueueHeaderConfig;
import com.renlavio.server.queue.config.ReportConfig;
import com.renlavio.server.queue.config.SmsBodyConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.server.dto.ReportDto;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Static helpers for dates, phone-number cleanup, field checks and the fixed-offset byte layout of
 * queued messages and reports. Every set/get pair below must use the same offsets and widths, or
 * records read back shifted.
 */
public final class MessageUtil {

	/**
	 * 함수명 : getDateFormat
	 * 연도,일,시간의 출력을 위한 함수(yyyyMMdd, yyyyMMddHHmmss)
	 * @param format
	 * @return
	 */
	public static String getDateFormat(final String format) {
		// Uses the system default time zone. An invalid pattern makes ofPattern throw
		// IllegalArgumentException.
		final LocalDateTime date = LocalDateTime.now();
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
		return date.format(formatter);
	}
	
	/**
	 * 함수명 : getDate
	 * 현재 일자를 yyyyMMdd 형식으로 반환
	 * @return
	 */
	public static String getDate() {
		return getDateFormat("yyyyMMdd");
	}
	
	/**
	 * 함수명 : getTime
	 * 현재 일시를 yyyyMMddHHmmss 형식으로 반환
	 * @return
	 */
	public static String getTime() {
		return getDateFormat("yyyyMMddHHmmss");
	}
	
	/**
	* 함수명 : doNumber
	* 설명   : 전화번호에 대해서 숫자만 남긴다.
	* @Method doNumber
	* @param spell
	* @return
	 */
	public static String doNumber(String spell) {
	    StringBuilder phoneNumber = new StringBuilder();
	    
	    // Null, empty and all-blank input all give an empty string, never null.
	    if (spell == null) return phoneNumber.toString(); 
	    
	    spell = spell.trim();
	    int spell_Length = spell.length();
	    if (spell_Length<1) {
	        return phoneNumber.toString();
	    }
	    for (int i=0;i<spell_Length;i++) {
	        char eachChar = spell.charAt(i);
	        // Only ASCII digits are kept, so "010-1234 5678" becomes "01012345678".
	        if ( '0' <= eachChar && eachChar <= '9') {
	            phoneNumber.append(eachChar);
	        }
	    }
	    return phoneNumber.toString();
	}
	
	/**
	* 함수명 : cutFloatNumber
	* 설명   : 소수점 이하를 digit 자리로 자른다.
	* @Method cutFloatNumber
	* @param srcNum
	* @param digit
	* @return
	 */
	public static String cutFloatNumber(String srcNum, int digit) {
		
		String headNum = "";
		String tailNum = "";
		String retNum  = "";
		int index;
		
		// Returns an empty string for null or blank input and when there is no '.' past the first
		// character (".5" and "12" both give "").
		if(srcNum == null || srcNum.trim().isEmpty()) {
			return retNum;
		}
		srcNum = srcNum.trim();
		index = srcNum.indexOf(".");
		if(index > 0) {
			headNum = srcNum.substring(0, index);
			tailNum = srcNum.substring(index+1);
			// A trailing dot is kept with one zero: "12." becomes "12.0".
			if(tailNum.isEmpty()) {
				tailNum ="0";
			}
			// No rounding is done: "3.14159" with digit 2 gives "3.14", and digit 0 gives "3.". A
			// negative digit makes substring throw.
			if(tailNum.length() > digit) {
				tailNum = tailNum.substring(0, digit);
			}
			retNum = headNum + "." +  tailNum;
		}
		return retNum;
	}	
	
	/**
	* 함수명 : checkPhone
	* 설명   : 전화번호가 유효한지만 확인.
	* @Method checkPhone
	* @param src
	* @return
	 */
	public static boolean checkPhone(String src) {
		// Length is counted after trimming, but the '0' prefix is tested on the raw string, so
		// leading whitespace makes the result false.
		if(src == null || src.trim().length() < 10) {
			return false;
		}
		return src.startsWith("0");
	}

	/**
	* 함수명 : trim
	* 설명   : 메시지 객체에 대해서 좌우에 공백 제거
	* @Method trim
	* @param obj
	* @return
	 */
	public static String trim(String obj) {
		return StringUtil.trim(obj);
	}

	/**
	* 함수명 : isEmptyForMessage
	* 설명   : 메시지 객체에 대해서 공백 확인, 기능을 추가한 메소드
	* @Method isEmptyForMessage
	* @param obj
	* @return
	 */
	public static boolean isEmptyForMessage(String obj, boolean trimFlag) {
		// With trimFlag set, a whitespace-only value also counts as empty.
		if(trimFlag == true) {
			return (obj == null || obj.trim().isEmpty()); 
		}
		else {
			return (obj == null || obj.isEmpty()); 
		}		
	}

	/**
	* 함수명 : isEmptyForMessage
	* 설명   : 메시지 객체에 대해서 공백 확인
	* @Method isEmptyForMessage
	* @param obj
	* @return
	 */
	public static boolean isEmptyForMessage(String obj) {
		return isEmptyForMessage(obj, false);
	}
	
	/**
	* 함수명 : isOverByteForMessage
	* 설명   : 메시지 객체에 대해서 byte 길이를 확인, 기능을 추가한 메소드
	* @Method isOverByteForMessage
	* @param obj
	* @return
	 */
	public static boolean isOverByteForMessage(String obj, int limitCount, boolean trimFlag) {
		// Null or empty input counts as over the limit, so true means "not usable" rather than
		// strictly "too long".
		if(isEmptyForMessage(obj, trimFlag)) {
			return true;
		}
		else {
			// Counts bytes in the platform default charset on the untrimmed value. trimFlag only
			// affects the emptiness test.
			return (obj.getBytes().length > limitCount);
		}
	}
	
	/**
	* 함수명 : isOverByteForMessage
	* 설명   : 메시지 객체에 대해서 byte 길이를 확인
	* @Method isOverByteForMessage
	* @param obj
	* @return
	 */
	public static boolean isOverByteForMessage(String obj, int limitCount) {
		return isOverByteForMessage(obj, limitCount, false);
	}
	
	/**
	 * 함수명 : calcWritePosition
	 * @param pushCounter 몇번째 데이터인지
	 * @param dataByteLength 데이터의 크기
	 * @return ByteBuffer에서 데이터를 Push할 위치를 반환
	 *         정해진 pushCounter를 추가하지 않았을 때의 위치를 반환
	 */
    public static int calcWritePosition(int pushCounter, int dataByteLength) {
    	// The first 20 bytes of the buffer are a header, so slot n starts at 20 + n * size. For
    	// example, n=3 with size 2500 gives 7520. A negative counter maps to the same place as 0.
    	return pushCounter < 0 ? 
    		   QueueHeaderConfig.QUEUE_HEADER_LENGTH : QueueHeaderConfig.QUEUE_HEADER_LENGTH + pushCounter * dataByteLength;
    }
	
	/**
	 * 함수명 : calcReadPosition
	 * @param popCounter 몇번째 데이터인지 
	 * @param dataByteLength 데이터의 크기
	 * @return ByteBuffer에서 Pop할 위치를 반환
	 *         정해진 popCounter를 추가하지 않았을 때의 위치를 반환 
	 */
    public static int calcReadPosition(int popCounter, int dataByteLength) {
    	return popCounter < 0 ? 
    		   QueueHeaderConfig.QUEUE_HEADER_LENGTH : QueueHeaderConfig.QUEUE_HEADER_LENGTH + popCounter * dataByteLength;
    }
	
	/**
	 * 함수명 : setBytesForCommonMessage
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 * 설명 : ByteBuffer에 공통 메시지 관련 데이터를 기록 
	 */
    public static void setBytesForCommonMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        // Record layout (offset/width): id 0/20, fee type 20/1, unit cost 21/10, group id 31/20,
        // user msg id 51/20, service type 71/1, status 72/5, sender 77/12, receiver 89/12, reserve
        // 101/15, request 116/15, IP 131/25, router seq 156/5. Message-specific data starts at
        // 161.
        byte[] destArray = null;
        
        //ID
    	buffer.position(BodyCommonConfig.USERID_BYTE_POSITION);
    	// put writes only the value's own bytes in the default charset, with no padding and no
    	// check against the slot width. Each value must fit its slot, and unused bytes keep
    	// whatever the buffer already held.
    	destArray = messageDto.getUserId().getBytes();
        buffer.put(destArray);
		
        // 과금 구분
    	buffer.position(BodyCommonConfig.FEETYPE_BYTE_POSITION);
    	destArray = messageDto.getFeeType().getBytes();
        buffer.put(destArray);
		
        // 단가 
    	buffer.position(BodyCommonConfig.UNITCOST_BYTE_POSITION);
    	destArray = messageDto.getUnitCost().getBytes();
        buffer.put(destArray);
		
        // 메시지 그룹 ID   
    	buffer.position(BodyCommonConfig.MSGGROUPID_BYTE_POSITION);
    	destArray = messageDto.getMsgGroupID().getBytes();
        buffer.put(destArray);

        // 사용자 메시지 ID
    	buffer.position(BodyCommonConfig.MSGID_BYTE_POSITION);
    	destArray = messageDto.getUserMsgID().getBytes();
        buffer.put(destArray);

        // byte 71 : service_type 메시지 유형
    	buffer.position(BodyCommonConfig.SERVICETYPE_BYTE_POSITION);
    	destArray = messageDto.getServiceType().getBytes();
        buffer.put(destArray);

        // 발송 상태
    	buffer.position(BodyCommonConfig.SENDSTATUS_BYTE_POSITION);
    	destArray = messageDto.getSendStatus().getBytes();
        buffer.put(destArray);

        // 발신번호
    	buffer.position(BodyCommonConfig.SENDER_BYTE_POSITION);
    	destArray = messageDto.getUserSender().getBytes();
        buffer.put(destArray);

        // 수신번호
    	buffer.position(BodyCommonConfig.RECEIVER_BYTE_POSITION);
    	destArray = messageDto.getUserReceiver().getBytes();
        buffer.put(destArray);

        // 예약일시
    	buffer.position(BodyCommonConfig.RESERVEDT_BYTE_POSITION);
    	// An empty reserve time comes back as null (immediate message) and leaves its slot zeroed.
    	if(messageDto.getReserveDt() != null) {
    		buffer.put(messageDto.getReserveDt().getBytes());
    	}

        // 요청일시
    	buffer.position(BodyCommonConfig.REQUESTDT_BYTE_POSITION);
    	destArray = messageDto.getRequestDt().getBytes();
        buffer.put(destArray);

        // Send IP Address
        // byte 131 : remoteIP 보내는 사람 IP
    	buffer.position(BodyCommonConfig.REMOTEIP_BYTE_POSITION);
    	destArray = messageDto.getRemoteIP().getBytes();
        buffer.put(destArray);

	    // byte 156 : routerSeq 라우터 형번
    	buffer.position(156);
        // The common block ends at byte 160. Any getter of this value reads exactly 5 bytes from
        // 156.
        buffer.put(messageDto.getRouterSeq().getBytes());
    }
    
	/**
	 * 함수명 : getBytesForCommonMessage
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 * 설명 : ByteBuffer에서 공통 메시지 관련 데이터를 읽어서 messageDto에 기록 
	 */
    public static void getBytesForCommonMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        byte[] destArray = null;
        
    	// A null buffer or DTO leaves everything unchanged. Otherwise the buffer's limit must
    	// reach byte 161, or get throws BufferUnderflowException.
    	if(buffer == null || messageDto == null) {
    		return;
    	}

        // ID
    	buffer.position(BodyCommonConfig.USERID_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.USERID_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserId(QueueConstants.getString(destArray));

        // 단가 
    	buffer.position(BodyCommonConfig.UNITCOST_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.UNITCOST_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUnitCost(QueueConstants.getString(destArray));

        // 메시지 그룹 ID   
    	buffer.position(BodyCommonConfig.MSGGROUPID_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.MSGGROUPID_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setMsgGroupID(QueueConstants.getString(destArray));

        // 사용자 메시지 ID
    	buffer.position(BodyCommonConfig.MSGID_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.MSGID_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserMsgID(QueueConstants.getString(destArray));

        // byte 71 : service_type 메시지 유형
    	buffer.position(BodyCommonConfig.SERVICETYPE_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.SERVICETYPE_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setServiceType(QueueConstants.getString(destArray));

        // 발송 상태
    	buffer.position(BodyCommonConfig.SENDSTATUS_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.SENDSTATUS_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setSendStatus(QueueConstants.getString(destArray));

        // 발신번호
    	buffer.position(BodyCommonConfig.SENDER_BYTE_POSITION);
    	destArray = new byte[BodyCommonConfig.SENDER_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserSender(QueueConstants.getString(destArray));

        // 수신번호
    	buffer.position(BodyCommonConfig.RECEIVER_BYTE_POSITION);
    	destArray = new byte[BodyCommonConfig.RECEIVER_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserReceiver(QueueConstants.getString(destArray));

        // 예약일시
    	buffer.position(BodyCommonConfig.RESERVEDT_BYTE_POSITION);
    	destArray = new byte[BodyCommonConfig.RESERVEDT_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setReserveDt(QueueConstants.getString(destArray));

        // 요청일시
    	buffer.position(BodyCommonConfig.REQUESTDT_BYTE_POSITION);
    	destArray = new byte[BodyCommonConfig.REQUESTDT_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setRequestDt(QueueConstants.getString(destArray));

        // Send IP Address
        // byte 131 : remoteIP 보내는 사람 IP
    	buffer.position(BodyCommonConfig.REMOTEIP_BYTE_POSITION);
        destArray = new byte[BodyCommonConfig.REMOTEIP_BYTE_LENGTH];
        buffer.get(destArray);
      	messageDto.setRemoteIP(QueueConstants.getString(destArray));

	    // byte 156 : routerSeq 라우터 형번
    	buffer.position(156);
        destArray = new byte[5];
        buffer.get(destArray);
        messageDto.setRouterSeq(QueueConstants.getString(destArray));
    }

	/**
	 * 함수명 : setBytesForSmsMessage
	 * 설명 : ByteBuffer에 SMS 메시지 관련 데이터를 기록 
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void setBytesForSmsMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        // The SMS body occupies bytes 161..320. The getter always reads the full 160 bytes.
        buffer.position(SmsBodyConfig.SMS_MSG_BYTE_POSITION);
        buffer.put(messageDto.getUserMessage().getBytes());
    }    
    
	/**
	 * 함수명 : getBytesForSmsMessage
	 * 설명 : ByteBuffer의 SMS 데이터를 읽어서 messageDto에 기록
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void getBytesForSmsMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        byte[] destArray = null;

    	if(buffer == null || messageDto == null) {
    		return;
    	}
        
        // SMS 메시지 내용
    	buffer.position(SmsBodyConfig.SMS_MSG_BYTE_POSITION);
        // This fixed 160-byte read needs a buffer limit of at least 321.
        destArray = new byte[SmsBodyConfig.SMS_MSG_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserMessage(QueueConstants.getString(destArray));
    }
	
	/**
	 * 함수명 : setBytesForMediaMessage
	 * 설명 : ByteBuffer에 LMS/MMS 메시지 관련 데이터를 기록 
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void setBytesForMediaMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        // Subject is 161/60 and body is 221/2000, so media records reach byte 2220. Kakao and MMS
        // fields continue from 2221.
        buffer.position(MediaBodyConfig.SUBJECT_BYTE_POSITION);
        buffer.put(messageDto.getUserSubject().getBytes());
        
        buffer.position(MediaBodyConfig.MEDIA_MSG_BYTE_POSITION);
        buffer.put(messageDto.getUserMessage().getBytes());
    }
	
	/**
	 * 함수명 : setBytesForKakaoMessage
	 * 설명 : ByteBuffer에 알림톡/친구톡 메시지 관련 데이터를 기록 
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void setBytesForKakaoMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        buffer.position(KakaoBodyConfig.SUBJECT_BYTE_POSITION);
        buffer.put(messageDto.getUserSubject().getBytes());
        
        buffer.position(KakaoBodyConfig.MEDIA_MSG_BYTE_POSITION);
        buffer.put(messageDto.getUserMessage().getBytes());

        // Kakao fields: sender key 2221/40, template code 2261/64, JSON file name 2325/128. The
        // buffer needs a limit of at least 2453.
        buffer.position(KakaoBodyConfig.KAKAO_SENDER_KEY_BYTE_POSITION);
        buffer.put(messageDto.getKakaoSenderKey().getBytes());
        
        buffer.position(KakaoBodyConfig.KAKAO_TEMPLATE_CODE_BYTE_POSITION);
        buffer.put(messageDto.getKakaoTemplateCode().getBytes());

        buffer.position(KakaoBodyConfig.FILENAME_JSON_BYTE_POSITION);
        buffer.put(messageDto.getKakaoJsonFile().getBytes());
    }
	
	/**
	 * 함수명 : getBytesForKakaoMessage
	 * 설명 : ByteBuffer의 알림톡/친구톡 메시지 데이터를 읽어서 messageDto에 기록
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void getBytesForKakaoMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        byte[] destArray = null;

    	if(buffer == null || messageDto == null) {
    		return;
    	}
        
        // 제목 
        destArray = null;
    	buffer.position(KakaoBodyConfig.SUBJECT_BYTE_POSITION);
        destArray = new byte[KakaoBodyConfig.SUBJECT_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserSubject(QueueConstants.getString(destArray));

        // 메시지 내용 
        destArray = null;
        buffer.position(KakaoBodyConfig.MEDIA_MSG_BYTE_POSITION);
        // This 2000-byte body read requires the buffer limit to be at least 2221 even when the
        // message is short.
        destArray = new byte[KakaoBodyConfig.MEDIA_MSG_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserMessage(QueueConstants.getString(destArray));

        destArray = null;
        // 친구톡 senderKey
        buffer.position(KakaoBodyConfig.KAKAO_SENDER_KEY_BYTE_POSITION);
        destArray = new byte[KakaoBodyConfig.KAKAO_SENDER_KEY_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setKakaoSenderKey(QueueConstants.getString(destArray));
        
        // 친구톡 templateCode
        destArray = null;
        buffer.position(KakaoBodyConfig.KAKAO_TEMPLATE_CODE_BYTE_POSITION);
        destArray = new byte[KakaoBodyConfig.KAKAO_TEMPLATE_CODE_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setKakaoTemplateCode(QueueConstants.getString(destArray));

        // 친구톡 Json 결과 파일명
        destArray = null;
        buffer.position(KakaoBodyConfig.FILENAME_JSON_BYTE_POSITION);
        destArray = new byte[KakaoBodyConfig.FILENAME_JSON_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setKakaoJsonFile(QueueConstants.getString(destArray));
    }
    
	/**
	 * 함수명 : getBytesForMediaMessage
	 * 설명 : ByteBuffer의 LMS/MMS 메시지 데이터를 읽어서 messageDto에 기록
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void getBytesForMediaMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        byte[] destArray = null;

    	if(buffer == null || messageDto == null) {
    		return;
    	}
        
        // LMS/MMS 제목 
    	buffer.position(MediaBodyConfig.SUBJECT_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.SUBJECT_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserSubject(QueueConstants.getString(destArray));

        // LMS/MMS 메시지 내용 
        buffer.position(MediaBodyConfig.MEDIA_MSG_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.MEDIA_MSG_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserMessage(QueueConstants.getString(destArray));
    }

	/**
	 * 함수명 : setBytesForMmsMessage
	 * 설명 : ByteBuffer에 MMS 메시지 관련 데이터를 기록 
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void setBytesForMmsMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
    	buffer.position(MediaBodyConfig.FILECNT_BYTE_POSITION);
    	// The file count has a one-byte slot, so only counts 0 to 9 fit. A larger count would
    	// spill into the first file name slot at 2222.
    	buffer.put(Integer.toString(messageDto.getUserFileCnt()).getBytes());
    	
        buffer.position(MediaBodyConfig.FILENAME_ONE_BYTE_POSITION);
    	// A null file name leaves its 128-byte slot untouched. Slots are 2222, 2350 and 2478, so
    	// the record ends at byte 2605.
    	if(messageDto.getUserFileName01() != null) {
    		buffer.put(messageDto.getUserFileName01().getBytes());
    	}

        buffer.position(MediaBodyConfig.FILENAME_TWO_BYTE_POSITION);
    	if(messageDto.getUserFileName02() != null) {
    		buffer.put(messageDto.getUserFileName02().getBytes());
    	}
        
        buffer.position(MediaBodyConfig.FILENAME_THREE_BYTE_POSITION);
    	if(messageDto.getUserFileName03() != null) {
    		buffer.put(messageDto.getUserFileName03().getBytes());
    	}
    }

	/**
	 * 함수명 : getBytesForMmsMessage
	 * 설명 : ByteBuffer의 MMS 데이터를 읽어서 messageDto에 기록
	 * @param buffer ByteBuffer 자료
	 * @param messageDto 메시지 전송 관련 DTO
	 */
    public static void getBytesForMmsMessage(ByteBuffer buffer, BasicMessageDto messageDto) {
        byte[] destArray = null;

    	if(buffer == null || messageDto == null) {
    		return;
    	}
        
    	buffer.position(MediaBodyConfig.FILECNT_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.FILECNT_BYTE_LENGTH];
        buffer.get(destArray);
        // The count byte must decode to a decimal number, or parseInt throws
        // NumberFormatException.
        messageDto.setUserFileCnt(Integer.parseInt(QueueConstants.getString(destArray)));

        buffer.position(MediaBodyConfig.FILENAME_ONE_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.FILENAME_ONE_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserFileName01(QueueConstants.getString(destArray));

        buffer.position(MediaBodyConfig.FILENAME_TWO_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.FILENAME_TWO_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserFileName02(QueueConstants.getString(destArray));

        buffer.position(MediaBodyConfig.FILENAME_THREE_BYTE_POSITION);
        destArray = new byte[MediaBodyConfig.FILENAME_THREE_BYTE_LENGTH];
        buffer.get(destArray);
        messageDto.setUserFileName03(QueueConstants.getString(destArray));
    }
	
	/**
	 * 함수명 : isValidateMessageForReport
	 * @param reportDto 결과 관련 DTO 
	 * @return 메시지 자료에 대한 정상 여부. 정상일 경우 ServiceCode.OK를 반환
	 */
    public static int isValidateMessageForReport(ReportDto reportDto) {
    	// Checks run in field order and the first failing field decides the code. Length limits
    	// match the report slot widths (20, 2, 14, 3, 5), measured in characters after trimming.
    	if(reportDto == null) {
    		return ServiceCode.MSG_ERROR_REPORT.getCode();
    	}
    	else if(reportDto.getAgentMsgId() == null || reportDto.getAgentMsgId().trim().isEmpty()) {
    		return ServiceCode.MSG_ERROR_REPORT_MSG_ID.getCode();
    	}
    	else if(reportDto.getAgentMsgId().trim().length() > ReportConfig.MSG_ID_LENGTH) {
    		return ServiceCode.MSG_ERROR_REPORT_MSG_ID.getCode();
    	}
    	else if(reportDto.getAgentCode() == null || reportDto.getAgentCode().trim().isEmpty()) {
    		return ServiceCode.MSG_ERROR_REPORT_AGENT_CODE.getCode();
    	}
    	else if(reportDto.getAgentCode().trim().length() > ReportConfig.AGENT_CODE_LENGTH) {
    		return ServiceCode.MSG_ERROR_REPORT_AGENT_CODE.getCode();
    	}
    	else if(reportDto.getRsltDate() == null || reportDto.getRsltDate().trim().isEmpty()) {
    		return ServiceCode.MSG_ERROR_REPORT_SEND_TIME.getCode();
    	}
    	else if(reportDto.getRsltDate().trim().length() > ReportConfig.SEND_TIME_LENGTH) {
    		return ServiceCode.MSG_ERROR_REPORT_SEND_TIME.getCode();
    	}
    	else if(reportDto.getRsltNet() == null || reportDto.getRsltNet().trim().isEmpty()) {
    		return ServiceCode.MSG_ERROR_REPORT_TELECOM.getCode();
    	}
    	else if(reportDto.getRsltNet().trim().length() > ReportConfig.TELECOM_LENGTH) {
    		return ServiceCode.MSG_ERROR_REPORT_TELECOM.getCode();
    	}
    	else if(reportDto.getRsltCode() == null || reportDto.getRsltCode().trim().isEmpty()) {
    		return ServiceCode.MSG_ERROR_REPORT_RESULT.getCode();
    	}
    	else if(reportDto.getRsltCode().trim().length() > ReportConfig.RESULT_LENGTH) {
    		return ServiceCode.MSG_ERROR_REPORT_RESULT.getCode();
    	}
    	return ServiceCode.OK.getCode();
    }

	/**
	 * 함수명 : calcWritePositionForReport
	 * @param pushCounter 몇번째 데이터는 Push하는 키
	 * @param dataByteLength 데이터의 크기
	 * @return ByteBuffer에서 데이터를 Push할 위치를 반환
	 *         정해진 pushCounter를 추가하지 않았을 때의 위치를 반환(RSTD ID 다음 위치)
	 */
    public static int calcWritePositionForReport(int pushCounter, int dataByteLength) {
    	// Report buffers use a 40-byte header, so slot n starts at 40 + n * size. For example, n=2
    	// with size 44 gives 128.
    	return pushCounter < 0 ? 
    		   ReportConfig.HEAD_LENGTH : ReportConfig.HEAD_LENGTH + pushCounter * dataByteLength;
    }
    
	/**
	 * 함수명 : setBytesForReport
	 * 설명 : ByteBuffer에 전송결과 메시지 관련 데이터를 기록 
	 * @param buffer ByteBuffer 자료
	 * @param reportDto 전송결과 관련 DTO
	 */
    public static void setBytesForReport(ByteBuffer buffer, ReportDto reportDto) {
    	
    	if(buffer == null || reportDto == null) {
    		return;
    	}
    	
        byte[] destArray = null;

        // 메시지 ID  
    	buffer.position(ReportConfig.MSG_ID_POSITION);
        // Report layout (offset/width): msg id 0/20, agent code 20/2, result date 22/14, telecom
        // 36/3, result code 39/5, for 44 bytes in total. Values must already fit their widths,
        // which is what isValidateMessageForReport checks.
        buffer.put(reportDto.getAgentMsgId().getBytes());

        // 사업자코드 
    	buffer.position(ReportConfig.AGENT_CODE_POSITION);
    	buffer.put(reportDto.getAgentCode().getBytes());

        // 전송결과 일자
    	buffer.position(ReportConfig.SEND_TIME_POSITION);
    	buffer.put(reportDto.getRsltDate().getBytes());
    	
    	// 통신사
    	buffer.position(ReportConfig.TELECOM_POSITION);
    	buffer.put(reportDto.getRsltNet().getBytes());

        // 최종전송결과
    	buffer.position(ReportConfig.RESULT_POSITION);
    	buffer.put(reportDto.getRsltCode().getBytes());
    }
    
    /**
     * 함수명 : getReportFromBuffer
     * 설명 : ByteBuffer의 전송결과 데이터를 읽어서 ReportDto로 반환
     * @param buffer
     * @return buffer가 null이면 null
     */
    public static ReportDto getReportFromBuffer(ByteBuffer buffer) {
    	if(buffer == null) {
    		return null;
    	}
    	
        byte[] destArray = null;
        ReportDto reportDto = new ReportDto();

        // 메시지 ID  
    	buffer.position(ReportConfig.MSG_ID_POSITION);
    	destArray = new byte[ReportConfig.MSG_ID_LENGTH];    	
    	buffer.get(destArray);
    	// Bytes are decoded with the default charset and trimmed, so padding spaces and control
    	// characters are dropped from each field.
    	reportDto.setMsgId(new String(destArray).trim());

        // 사업자코드 
    	buffer.position(ReportConfig.AGENT_CODE_POSITION);
    	destArray = new byte[ReportConfig.AGENT_CODE_LENGTH];    	
    	buffer.get(destArray);
    	reportDto.setAgentCode(new String(destArray).trim());

        // 전송결과 일자
    	buffer.position(ReportConfig.SEND_TIME_POSITION);
    	destArray = new byte[ReportConfig.SEND_TIME_LENGTH];    	
    	buffer.get(destArray);
    	reportDto.setRsltDate(new String(destArray).trim());

        // 통신사   
    	buffer.position(ReportConfig.TELECOM_POSITION);
    	destArray = new byte[ReportConfig.TELECOM_LENGTH];    	
    	buffer.get(destArray);
    	reportDto.setRsltNet(new String(destArray).trim());

        // 최종전송결과
    	buffer.position(ReportConfig.RESULT_POSITION);
    	destArray = new byte[ReportConfig.RESULT_LENGTH];    	
    	buffer.get(destArray);
    	reportDto.setRsltCode(new String(destArray).trim());
    	
    	return reportDto;
    }
}

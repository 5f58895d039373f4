package com.renlavio.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 각종 유틸리티 함수 모음 클래스
 * 
 * 
 */
public final class CommonUtil {

	/**
	 * Pattern for parseDate14: 14 digits, year to second, e.g. "20131206121212".
	 */
	public final static String DATE_FORMAT_14 = "yyyyMMddHHmmss"; // 14자리
	/**
	 * Milliseconds per minute. validTimeOut divides elapsed milliseconds by this, so 150,000 ms
	 * becomes 2 minutes.
	 */
	public final static int TIMEOUT_DIVIDE = 1000 * 60; // timeout

	/**
	 * 문자열에 들어있는 개행문자 제거
	 * 
	 * @param msg
	 * @return
	 */
	public static String cutNewLine(String msg) {
		String encString = "";
		if (msg != null) {
			// A null message yields "" rather than null.
			encString = msg.replaceAll("\r", "");
			encString = encString.replaceAll("\n", "");
		}
		return encString;
	}

	/**
	 * 문자열에 들어있는 개행문자 인코딩 함수
	 * 
	 * @param msg
	 * @return
	 */
	public static String encodeNewLine(String msg) {
		String encString = "";
		if (msg != null) {
			// Carriage returns are dropped before encoding, so "\r\n" turns into one marker.
			// Decoding then gives back "\n" alone.
			encString = msg.replaceAll("\r", "");
			encString = encString.replaceAll("\n", "ⓝⓛ");
		}
		return encString;
	}

	/**
	 * 개행문자로 인코딩된 문자열을 개행문자로 되돌리는 함수
	 * 
	 * @param msg
	 * @return
	 */
	public static String decodeNewLine(String msg) {
		String encString = "";
		if (msg != null) {
			// This reverses encodeNewLine only. A null message yields "".
			encString = msg.replaceAll("ⓝⓛ", "\n");
		}
		return encString;
	}

	/**
	 * 문자열에 들어있는 쌍따옴표 인코딩
	 * 
	 * @param msg
	 * @return
	 */
	public static String encodeComma(String msg) {
		String encString = "";
		if (msg != null) {
			// Only double quotes are replaced. decodeComma restores them.
			encString = msg.replaceAll("\"", "ⓒⓞⓜⓜⓐ");
		}
		return encString;
	}

	/**
	 * 인코딩된 쌍따옴표복원
	 * 
	 * @param msg
	 * @return
	 */
	public static String decodeComma(String msg) {
		String decString = "";
		if (msg != null) {
			decString = msg.replaceAll("ⓒⓞⓜⓜⓐ", "\"");
		}
		return decString;
	}

	/**
	 * SMS 메시지 유효성 검사
	 * 
	 * @param msgStr
	 * @return
	 */
	public static boolean checkMsgNull(String msgStr) {
		boolean isValid = false;
		// Returns true when some segment is blank after trimming. An empty string gives [""] and
		// so returns true. String.split drops trailing empty strings, but a whitespace-only
		// trailing segment is kept and counts. A null argument throws.
		String[] msgArray = msgStr.split("ⓜⓢ"); // msgSeparator

		int msgArrayLen = msgArray.length;
		for (int i = 0; i < msgArrayLen; i++) {
			msgArray[i] = msgArray[i].trim();

			if (msgArray[i].length() < 1) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}

	/**
	 * 지정된 길이 만큼 문자열 자르는 함수
	 * 
	 * @param str
	 * @param limit
	 * @return
	 */
	public static String cutString(String str, int limit) {
		int len = str.length();
		int sumLength = 0;
		String cutString = null;

		byte[] toByte = str.getBytes();

		// A limit below 2 always yields "". A null str throws on the first line.
		if (limit < 2) {
			return "";
		} else if (toByte.length > limit) {
			for (int cnt = 0; cnt < len; cnt++) {
				// The width is counted in the same default-charset bytes as the check above, so
				// the loop always finds the cut. With UTF-8 and limit 5, "ab가나" sums 1,2,5,8;
				// the sum passes 5 at index 3, so the result is "ab가".
				sumLength = str.substring(0, cnt + 1).getBytes().length;
				if (sumLength > limit) {
					// The char that pushed the sum over the limit is excluded.
					cutString = str.substring(0, cnt);
					break;
				}
			}
		} else {
			cutString = str;
		}
		return cutString;
	}

	/**
	 * Date에 의한 substring
	 * 
	 * @param inDate
	 * @param beginIndex
	 * @param lastIndex
	 * @return
	 */
	public static int substringDate(String inDate, int beginIndex, int lastIndex) {
		int subDate = -1;
		// Non-digits are stripped first, so "2013-12-06" works. Returns -1 unless exactly 8 digits
		// remain and the range fits; ("20131206",4,6) gives 12.
		inDate = doNumber(inDate);
		if (inDate.length() == 8 && beginIndex < lastIndex && lastIndex <= 8) {
			subDate = Integer.parseInt(inDate.substring(beginIndex, lastIndex));
		}
		return subDate;
	}

	/**
	 * Time에 의한 substring
	 * 
	 * @param inTime
	 * @param beginIndex
	 * @param lastIndex
	 * @return
	 */
	public static int substringTime(String inTime, int beginIndex, int lastIndex) {
		int subDate = -1;
		// Same rule as substringDate but for 6 digits; ("121530",2,4) gives 15.
		inTime = doNumber(inTime);
		if (inTime.length() == 6 && beginIndex < lastIndex && lastIndex <= 6) {
			subDate = Integer.parseInt(inTime.substring(beginIndex, lastIndex));
		}
		return subDate;
	}

	/**
	 * 전체 날짜 형식
	 * 
	 * @param fullDate
	 * @return
	 */
	public static boolean validDate(String fullDate) {
		boolean validFlag = true;

		// Separators are ignored, so "2013-12-06 12:12:12" counts as 14 digits.
		fullDate = doNumber(fullDate);
		if (fullDate.length() != 14) {
			validFlag = false;
		} else if (!isValidDay(fullDate.substring(0, 8))
				|| !isValidTime(fullDate.substring(8, 14))) {
			validFlag = false;
		}
		return validFlag;
	}

	/**
	 * 날짜 유효성 체크
	 * 
	 * @param inDate
	 * @return
	 */
	public static boolean isValidDay(String inDate) {
		boolean validFlag = true;

		// A malformed date gives -1 here and fails this check. Years before 2013 are rejected.
		int year = substringDate(inDate, 0, 4);
		if (year < 2013) {
			validFlag = false;
		}

		int month = substringDate(inDate, 4, 6);
		int day = substringDate(inDate, 6, 8);

		if (month < 1 || month > 12) {
			validFlag = false;
		}
		if (day < 1 || day > 31) {
			validFlag = false;
		}
		if ((month == 4 || month == 6 || month == 9 || month == 11)
				&& (day == 31)) {
			validFlag = false;
		}
		if (month == 2) {
			// Gregorian rule: 2016 and 2000 are leap years, 2100 is not.
			boolean isleap = (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
			if (day > 29 || (day == 29 && !isleap)) {
				validFlag = false;
			}
		}
		return validFlag;
	}

	/**
	 * 시간 유효성 체크
	 * 
	 * @param inTime
	 * @return
	 */
	public static boolean isValidTime(String inTime) {
		boolean validFlag = true;

		// Malformed input gives -1 for each field, which fails every range check.
		int hour = substringTime(inTime, 0, 2);
		int minute = substringTime(inTime, 2, 4);
		int second = substringTime(inTime, 4, 6);

		if (hour < 0 || hour > 23) {
			validFlag = false;
		}
		if (minute < 0 || minute > 59) {
			validFlag = false;
		}
		if (second < 0 || second > 59) {
			validFlag = false;
		}
		return validFlag;
	}

	/**
	 * A B르르 비교하여 B가 최신 날짜인지 확인 최신날짜라면 true 리턴
	 * 
	 * @param srcDate
	 * @param destDate
	 * @return
	 */
	public static boolean isBeforeDate(String srcDate, String destDate) {
		// Returns true when either string can't be parsed, and false when the two are equal to the
		// second.
		boolean validFlag = false;

		Calendar srcCal = getCalendar(srcDate);
		Calendar destCal = getCalendar(destDate);
		if (srcCal != null && destCal != null) {
			if (srcCal.before(destCal)) {
				validFlag = true;
			}
		} else {
			validFlag = true;
		}
		return validFlag;
	}

	/**
	 * 시간변환
	 * 
	 * @param hour
	 * @return
	 */
	public static Calendar getCalendar(int hour) {
		Calendar thisCal = Calendar.getInstance();
		thisCal.add(Calendar.HOUR, hour);
		return thisCal;
	}

	/**
	 * 시간변환
	 * 
	 * @param inDate
	 * @return
	 */
	public static Calendar getCalendar(String inDate) {
		Calendar thisCal = null;

		inDate = doNumber(inDate);
		if (inDate.length() == 14 && validDate(inDate)) {
			String date = inDate.substring(0, 8);
			String time = inDate.substring(8, 14);
			int year = substringDate(date, 0, 4);
			int month = substringDate(date, 4, 6);
			int day = substringDate(date, 6, 8);
			int hour = substringTime(time, 0, 2);
			int minute = substringTime(time, 2, 4);
			int second = substringTime(time, 4, 6);

			thisCal = Calendar.getInstance();
			// Calendar months are zero-based, so "12" is passed as 11. Milliseconds keep the value
			// from getInstance().
			thisCal.set(year, month - 1, day, hour, minute, second);
		}
		return thisCal;
	}

	/**
	 * 설정된 날자 포멧에 따라서 날자를 스트링으로 리턴 한다. 현재 시간
	 * 
	 * @return
	 */
	public static String currentTime() {
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat dateForm = new SimpleDateFormat("HHmmss");
		return (dateForm.format(currDate.getTime()));
	}

	/**
	 * 마지막 날
	 * 
	 * @return
	 */
	public static String getLastDate(String year, String month, String day) {
		String dateStr = null;
		String lastDay = null;
		Calendar currDate = Calendar.getInstance();
		// The result joins year and month exactly as passed. ("2013","02","01") gives "20130228",
		// but ("2013","2","1") gives "2013228".
		currDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
				Integer.parseInt(day));

		lastDay = Integer.toString(currDate
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		dateStr = year + month + lastDay;
		return dateStr;
	}

	/**
	 * 설정된 날자 포멧에 따라서 날자를 스트링으로 리턴 한다. 현재 날짜
	 * 
	 * @return
	 */
	public static String currentDay() {
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
		return dateForm.format(currDate.getTime());
	}

	/**
	 * 설정된 날자 포멧에 따라서 날자를 스트링으로 리턴 한다. 현재 날짜
	 * 
	 * @return
	 */
	public static String currentDate() {
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateForm.format(currDate.getTime());
	}

	/**
	 * 설정된 날자 포멧에 따라서 날자를 스트링으로 리턴 한다. 로그용 현재시간
	 * 
	 * @return
	 */
	public static String currentLogDate() {
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat dateForm = new SimpleDateFormat(
				"[yyyy-MM-dd][HH:mm:ss]");
		return dateForm.format(currDate.getTime());
	}

	/**
	 * 설정된 날자 포멧에 따라서 날자를 스트링으로 리턴 한다.
	 * 
	 * @param format
	 * @return
	 */
	public static String formatDate(String format) {
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat dateForm = new SimpleDateFormat(format);
		return dateForm.format(currDate.getTime());
	}

	/**
	 * 현재시각 기준 term 시간 이동한 날짜
	 * 
	 * @param term
	 * @return
	 */
	public static String getTargetDate(int term) {
		Calendar currDate = Calendar.getInstance();
		// A negative term moves back: -24 means the same clock time one day earlier.
		currDate.add(Calendar.HOUR, term);
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateForm.format(currDate.getTime());
	}

	/**
	 * 현재시각 기준 term 시간 이동한 날
	 * 
	 * @param term
	 * @return
	 */
	public static String getTargetDay(int term) {
		Calendar currDate = Calendar.getInstance();
		currDate.add(Calendar.HOUR, term);
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
		return dateForm.format(currDate.getTime());
	}

	/**
	 * parseDate14 - 문자열 형태의 "yyyyMMddHHmmss" 포매팅 처리
	 * 
	 * @param sDay
	 * @return
	 */
	public static Date parseDate14(String sDay) {
		Date date = null;
		// Only the length is checked here. Parse failures return null; the exception is swallowed.
		if (sDay == null || sDay.length() != 14)
			return date;

		SimpleDateFormat dateForm = new SimpleDateFormat(DATE_FORMAT_14);
		try {
			date = dateForm.parse(sDay);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * validTimeOut - 주어진 시각부터 현재까지 경과한 분
	 * 
	 * @param sDay
	 * @return
	 */
	public static int validTimeOut(String sDay) {
		// Sentinel returned when sDay is not a parsable 14-char timestamp.
		int interval = 100000;

		Date fromDate = parseDate14(sDay);
		// Now is rounded down to the second by formatting. The division rounds toward zero (119 s
		// gives 1), and a future sDay gives a negative count.
		Date toDate = parseDate14(currentDate());
		if (fromDate != null && toDate != null) {
			long duration = toDate.getTime() - fromDate.getTime();
			interval = (int) (duration / TIMEOUT_DIVIDE);
		}

		return interval;
	}

	/**
	 * 숫자만 걸러냄
	 * 
	 * @param spell
	 * @return
	 */
	public static String doNumber(String spell) {
		char eachChar;
		String phoneNumber = "";

		if (spell == null) {
			return phoneNumber;
		}

		// Keeps ASCII digits only: "010-1234-5678" becomes "01012345678". Null or blank input
		// gives "".
		spell = spell.trim();
		int spell_Length = spell.length();
		if (spell_Length < 1) {
			return phoneNumber;
		}

		for (int i = 0; i < spell_Length; i++) {
			eachChar = spell.charAt(i);

			if ('0' <= eachChar && eachChar <= '9') {
				phoneNumber += eachChar;
			}
		}
		return phoneNumber;
	}

	/**
	 * 실수형 문자를 정해진 자리수로 잘라냄(소숫점 포함)
	 * 
	 * @param srcNum
	 * @param digit
	 * @return
	 */
	public static String cutFloatNumber(String srcNum, int digit) {
		String headNum = "";
		String tailNum = "";
		String retNum = "";

		int index = 0;

		if (srcNum == null || srcNum.trim().equals("")) {
			return retNum;
		}

		srcNum = srcNum.trim();

		// Only a '.' after at least one char counts. "5" and ".5" give "". ("3.14159",2) gives
		// "3.14", and "3." gives "3.0".
		index = srcNum.indexOf(".");

		if (index > 0) // "." 이 존재하면
		{
			headNum = srcNum.substring(0, index);
			tailNum = srcNum.substring(index + 1, srcNum.length());

			if (tailNum.length() == 0) // 소숫점 이하가 널이면
			{
				tailNum = "0";
			}

			if (tailNum.length() > digit) // 지정한 길이보다 길면
			{
				tailNum = tailNum.substring(0, digit);
			}

			retNum = headNum + "." + tailNum;
		}

		return retNum;
	}

	/**
	 * 0 으로 시작하는 전화번호이면 참을 리턴
	 * 
	 * @param src
	 * @return
	 */
	public static boolean CheckPhone(String src) {
		// The length test uses the trimmed value, but the prefix test does not, so a leading space
		// gives false.
		if (src == null || src.trim().length() < 10)
			return false;
		if (!src.startsWith("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 스트링에 대한 space 제거
	 * 
	 * @param obj
	 * @return
	 */
	public static String trim(String obj) {
		return StringUtil.trim(obj);
	}

	/**
	 * test main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println(isBeforeDate("20131206121212", "20131207121212"));
		System.out.println("하루전 : " + getTargetDay(-24));
		System.out.println(currentLogDate());
		System.out.println("validTimeOut() : " + validTimeOut("20141209154558"));
	}
}

/*
 * Builds random serial strings from uppercase letters and digits using Math.random, and strips
 * non-digit characters from text.
 */
package com.renlavio.server.util;

public final class SerialNoUtil{
	
	public static String getSerialNo() {
		// Yields 14 characters in the pattern 3 letters, 3 digits, 2 letters, 6 digits.
		return  getMultiAlphabet(3)+getMultiNumeric(3)+getMultiAlphabet(2)+getMultiNumeric(6);
	}

	public static String getMultiAlphabet(final int count){
		if(count<=0){
			// A count of zero or less still yields one character rather than an empty string.
			return String.valueOf((char)(Math.random() * 26 + 65));
		}else{
			StringBuilder retValue = new StringBuilder();
			for(int i=0;i<count;i++){
				// Math.random() * 26 + 65 lies in [65, 91), so the cast gives 'A' through 'Z'.
				retValue.append((char)(Math.random() * 26 + 65));
			}
			return retValue.toString();
		}
	}
	
	public static String getMultiNumeric(final int count){
		if(count<=0){
			return String.valueOf((int)(Math.random() * 10));
		}else{
			StringBuilder retValue = new StringBuilder();
			for(int i=0;i<count;i++){
				retValue.append(""+(int)(Math.random() * 10));
			}
			return retValue.toString();
		}
	}
	
    /**
     * @param str 숫자, 영문대소문자, 한글 등이 섞인 데이터.
     * @return 숫자만 포함된 데이터. str이 null인 경우는 NULL리턴
     */
    public static String getNumber(String str) {
        if (str==null) return null;
        return str.replaceAll("[^0-9]", "");
    }	
}

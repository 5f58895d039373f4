package com.renlavio.server.util;

import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 문자열과 관련된 부분 처리
 *
 */
public final class StringUtil {
	
	/**
	 * 시스템의 encoding을 미리 확보해둔다.
	 */
    public static final String SystemEncoding = getSystemEncoding();
    
    /**
     * @return 시스템의 문자열 출력에 사용할 encoding을 반환한다.
     */
    public static String getSystemEncoding() {
    	// Read once into SystemEncoding when the class loads. Later changes to the default do not
    	// update that field.
    	return new OutputStreamWriter(System.out).getEncoding();
    } 
    
    /**
     * @param obj
     * @return
     * 날아온 값의 좌우 공백을 제거한 후에 반환.
     */
    public static String trim(final byte[] obj)
    {
		if ( obj == null || obj.length == 0 )
			return "";
		
		return new String(obj).trim();
    }
    
    /**
     * @param obj 좌우 space를 제거할 값
     * @return obj의 좌우 space가 제거된 값을 반환. null일 경우 공백을 반환
     */
    public static String trim(final Object obj) {
        return trim(obj, "");
    }
    
    /**
     * @param obj
     * @param dflt
     * @return
     * 받은 값의 좌우 space를 제거해서 반환
     */
    public static String trim(final Object obj, final String dflt) {
        if (obj == null) return dflt;
        // Any non-null value that is not a String throws ClassCastException.
        return  ((String)obj).trim();
    }
    
    /**
     * @param obj
     * @return
     * 좌우에 space가 있을 경우 좌측에 있는 space를 제거해서 반환.
     */
    public static String ltrim(final byte[] obj) {
    	return ltrim(new String(obj));
    }
    
    public static String ltrim(final String obj) {
        return ltrim(obj.toCharArray());
    }
    
    public static String ltrim(char[] obj) {
        int len = obj.length;
        int idx = 0;
        
        // Like String.trim, every character up to ' ' counts as space, including tabs and control
        // characters.
        while ((idx < len) && (obj[idx] <= ' ')) {
        	idx++;
        }
        return new String(obj, idx, len - idx);
    }
    
    /**
     * @param obj
     * @return
     * 우측에 있는 space를 제거해서 반환.
     */
    public static String rtrim(final byte[] obj) {
    	return rtrim(new String(obj));
    }    
    
    public static String rtrim(final String obj) {
        return rtrim(obj.toCharArray());
    } 
    
    public static String rtrim(final char[] obj) {
        int len = obj.length;
        // An all-space input leaves idx at -1 and returns an empty string.
        int idx = len - 1;
        while ((idx >= 0) && (obj[idx] <= ' ')) {
        	idx--;
        }
        return new String(obj, 0, idx + 1);
    }   
    
    /**
     * @param src 삭제할 문자열이 포함된 원 문자열
     * @param from 문자열에서 삭제할 텍스트
     * @param to 삭제되고 들어갈 문자열
     * @return src에 from의 내용이 모두 삭제되고 to로 변환된 문자열
     */
	public static String replaceAll(final String src, final String from, final String to) {
        StringBuilder sbuf = new StringBuilder();
        // This is a literal match, not a regex. from must not be empty, because an empty match
        // would leave stx unchanged and the loop would never end.
        int len = from.length();
        int idx = -1;
        int stx = 0;
        
        while ((idx = src.indexOf(from, stx)) > -1) {
        	sbuf.append(src.substring(stx, idx));
    		sbuf.append(to);
    		stx = idx + len;
        }
        sbuf.append(src.substring(stx));
        
        return sbuf.toString();
	}

    /**
     * @param sSrc 나눌 원 문자열.
     * @param sDelim 구분 문자열.
     * @return src에서 delim 문자열을 기준으로 잘라진 문자들의 집합을 반환.
     */
    public static String[] split(final String sSrc, final String sDelim) {
    	ArrayList<String> aList = new ArrayList<String>();

        int len = sDelim.length();
        int idx = -1;
        int stx = 0;

        // Empty tokens are kept, so "a,,b," gives ["a","","b",""] and "" gives [""]. sDelim must
        // not be empty, for the same reason as in replaceAll.
        while ( ( idx = sSrc.indexOf(sDelim, stx) ) > -1 ) {
            String sTmp = sSrc.substring(stx,idx);

            aList.add(sTmp);
            stx = idx + len;
        }

        if ( stx <= sSrc.length() ) aList.add( sSrc.substring(stx) );

        String[] sRet = new String[aList.size()];

        for ( int i=0; i<aList.size(); i++ )
            sRet[i] = aList.get(i);

        return sRet;
    }
    
    /**
     * @param obj
     * @param idx
     * @param length
     * @return
     * byte 길이 기준으로 length를 넘지 않도록 잘라서 반환.
     */
    public static String substring(final String obj,final int idx, final int length) {
    	String result = "";

    	// Limits are byte counts in the default charset, while idx is a character index. With
    	// UTF-8, "가나다" and length 4 gives "가", because adding a second character would reach 6
    	// bytes.
    	if ( obj.getBytes().length <= idx ) {
    		result = "";
    	} else  if ( obj.getBytes().length <= length ) {
    		result = obj.substring(idx);
    	} else {
    		int i = idx;
	    	int totallen = 0;

	    	for (i = idx; i < obj.length(); i++) {
	    		totallen += obj.substring(i,i+1).getBytes().length;
	    		if (length < totallen) break;
	    	}

	    	result = obj.substring(idx, i);
    	}

    	return result;
    }
    
    public static String substring(final String obj,final int length) {
    	return substring(obj,0,length);
    }    
    
   	public static String numFilter(final String src) {
   		return src.replaceAll("[^0-9]", "");
   	}

   	public static String toNumberFormat(final Object obj,final String fmt) {
   		DecimalFormat df = new DecimalFormat(fmt);
   		// DecimalFormat.format accepts only Number values and throws IllegalArgumentException for
   		// anything else.
   		return df.format(obj);
   	}	

	/**
	 * @param str
	 * @param size
	 * @return
	 *  일정한 사이즈의  데이터를 앞을 0으로 채우는 메서드
	 */	  
	  public static String pad0(final String str, final int size) {
		  // "42" with size 5 gives "00042". A size shorter than str makes the array size negative
		  // and throws NegativeArraySizeException.
		  char[] zeros = new char[size-str.length()];
		  for(int i=0;i<zeros.length;i++) zeros[i]='0';

		  return new String(zeros)+str;
	  }
}

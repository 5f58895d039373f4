/*
 * Normalizes and checks lists of service names: getServiceNames trims each entry, and isDuplicate
 * reports whether any two entries are equal.
 */
package com.renlavio.server.util;

public final class ServiceUtil {

	public static final int COMMIT_COUNT = 30;
	
	/**
	 * @param serviceNames
	 * @return
	 * 서버로부터 받은 서비스명의 앞뒤 공백을 제거해서 반환.
	 */
    public static String[] getServiceNames(String[] serviceNames) {
    	if(serviceNames == null) {
    		return null;
    	}
    	
    	for(int i = 0; i < serviceNames.length; i++) {
    		// Trims in place, so the caller's own array is changed and returned; a null element
    		// throws NullPointerException.
    		serviceNames[i] = serviceNames[i].trim();
    	}
    	return serviceNames;
    }
    
    /**
     * @param serviceNames
     * @return
     * 중복 서비스가 있는지 확인.
     */
    public static boolean isDuplicate(String[] serviceNames) {
    	if(serviceNames == null) {
    		return false;
    	}
    	boolean duplicate = false;
    	for(int i = 0; i < serviceNames.length; i++) {
    		for(int j = i + 1; j < serviceNames.length; j++) {
    			// Comparison is exact and case-sensitive, so trim the names first; for
    			// {"a","b","a"} it matches at i=0, j=2.
    			if(serviceNames[i].equals(serviceNames[j])) {
    				duplicate = true;
    				break;
    			}
    		}
    		if(duplicate) {
    			break;
    		}
    	}
    	return duplicate;
    }
}

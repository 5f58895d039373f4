/*
 * Writes time-stamped lines to a log file with a daily date suffix, falling back to standard
 * output when no file is given or it cannot be opened. Each log call compares the current date
 * suffix with the stored one and reopens the writer when it differs, so output rolls over to a new
 * file at midnight.
 */
package com.renlavio.server.util;

/**
 * log파일 날짜별 생성
 * 
 * 
 */
public class LogUtil {

	private static final String sTimeFormat = "[HH:mm:ss.SSS] ";
	private static final String sDateFormat = "_yyyyMMdd";
	private static final String sFileExt = ".log";
	
	private java.io.PrintWriter out;
	private boolean isStdOut;
	private String sLogFile;
	private String sDate;
	
	/**
	 * 생성자
	 * @param sLogFile
	 */
	public LogUtil(String sLogFile) {
		this.sLogFile = sLogFile;
		// The parent directory is created, because the date suffix and extension are appended to
		// this path later.
		if(sLogFile != null) FileUtil.mkdirs(sLogFile, true);
	}
	/**
	 * 날짜가 변경되면 해당 날짜의 로그 파일을 새로 연다.
	 * 파일을 열 수 없으면 표준 출력을 사용한다.
	 */
	private void open() {
		close();
		if(sLogFile != null) {
			try {
				// The file name is the prefix, then "_yyyyMMdd", then ".log". It is opened in
				// append mode with autoflush.
				out = new java.io.PrintWriter(new java.io.BufferedWriter(new java.io.FileWriter(sLogFile+sDate+sFileExt, true)),true);
			} catch(Exception e) {
				out = null;
			}
		}
		isStdOut = out == null;
		if(isStdOut) {
			out = new java.io.PrintWriter(System.out,true);
		}
	}
	
	public void close() {
		// The standard-output writer is never closed, so System.out stays usable.
		if(sLogFile != null && out != null && !isStdOut) {
			try {
				out.close(); 
				out = null;
			} catch(Exception e) {}
		}
	}
	public static void log(String sFile, Object oLog) {
		LogUtil logger = new LogUtil(sFile);
		logger.log(oLog);
		logger.close();
	}
	/**
	 * 로그를 남긴다.
	 * @param oLog
	 */
	public synchronized void log(Object oLog) {
		
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat();
		java.util.Date date = new java.util.Date();
		
		sdf.applyPattern(sDateFormat);
		String sDates = sdf.format(date);
		
		sdf.applyPattern(sTimeFormat);
		String sTime = sdf.format(date);

		
		try {
			// sDate starts null, so the first call always opens a writer.
			if(!sDates.equals(sDate)) {
				sDate = sDates;
				open();	
			}
			
			if(oLog instanceof Exception) {
				out.print(sTime);
				((Exception) oLog).printStackTrace(out);
				if(sLogFile==null) ((Exception) oLog).printStackTrace();
			} else {
				out.println(sTime+oLog);
			}
			out.flush();
		} catch(Exception e) {
			close();
			// The next call opens the writer again.
			sDate = null;
		}
	}
}

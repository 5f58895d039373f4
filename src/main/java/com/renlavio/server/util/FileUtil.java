package com.renlavio.server.util;

import java.io.File;

/**
 * File 존재 유무 체크
 * 
 * 
 */
public class FileUtil {
	
	/**
	 * 파일 유무 체크
	 * @param sFile
	 * @return
	 */
	public static boolean exists(String sFile) {
		return exists(new File(sFile));
	}
	/**
	 * 파일 유무 체크
	 * @param file
	 * @return
	 */
	public static boolean exists(File file) {
		return file.exists();
	}
	/**
	 * 디렉토리 생성
	 * @param sPath
	 * @return
	 */
	public static boolean mkdirs(String sPath) {
		return mkdirs(sPath, false);
	}
	/**
	 * 디렉토리 생성
	 * @param sPath
	 * @param isFilePath
	 * @return
	 */
	public static boolean mkdirs(String sPath, boolean isFilePath) {
		File file = new File(sPath);
		// With isFilePath, sPath names a file, so its parent directory is created instead.
		if(isFilePath)
			file = file.getParentFile();
		// Any existing path returns true, even a plain file.
		if (file.exists()) {
			return true;
		}
		return file.mkdirs();
	}
}

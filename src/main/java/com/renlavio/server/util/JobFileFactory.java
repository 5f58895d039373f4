package com.renlavio.server.util;

import com.renlavio.server.util.dto.FileBaseDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * 서버에 있는 파일을 관리 하는 클래스 <br>
 * 파일 존재 여부 확인 : exist() <br>
 * 파일 폴더 유무 확인 : isDirectory() <br>
 * 파일 유무 확인 : isFile() <br>
 * 디렉토리 생성 : makeDirectory(), makeMultiDirectory() <br>
 * 파일 복사 : transferFile() <br>
 * 파일 삭제 : deleteFile()
 *
 *
 *
 */

public final class JobFileFactory {
	private static final Logger log = LoggerFactory.getLogger(JobFileFactory.class);


	// 업로드 파일 사이즈 - 10M
	public final static Long MAX_LIMIT_BYTES = 10 * 1024 * 1024l;

	/**
	 * file객체 생성
	 * 
	 * @param path
	 * @return File
	 */
	public static File getFile(final String path) {
		if (path == null) {
			return null;
		}
		return new File(path);
	}

	public static File getFile(final String path, final String fileName) {
		// Null parts become the text "null", so this overload never returns null.
		return getFile(path + File.separator + fileName);
	}


	/**
	 * file exists
	 * 
	 * @param file
	 * @return boolean
	 */
	private static boolean exist(final File file) {
		return file.exists();
	}

	/**
	 * file exists
	 * 
	 * @param path
	 * @return boolean
	 */
	public static boolean exist(final String path) {
		if (path == null) {
			return false;
		}
		log.info("path : {}", path);
		return new File(path).exists();
	}

	/**
	 * file exists
	 *
	 * @param path
	 * @param fileName
	 * @return boolean
	 */
	public static boolean exist(final String path, final String fileName) {
		return exist(path + File.separator + fileName);
	}

	public static boolean isDirectory(final String path, final String fileName) {
		return getFile(path, fileName).isDirectory();
	}

	public static boolean isDirectory(final String path) {
		return getFile(path).isDirectory();
	}

	public static boolean isDirectory(final File file) {
		return file.isDirectory();
	}

	public static boolean isFile(final String path, final String fileName) {
		return getFile(path, fileName).isFile();
	}

	public static boolean isFile(final String path) {
		return getFile(path).isFile();
	}

	public static boolean isFile(final File file) {
		return file.isFile();
	}

	public static boolean deleteFile(final String path, final String fileName) {
		return getFile(path, fileName).delete();
	}

	public static boolean deleteFile(final String path) {
		return getFile(path).delete();
	}

	public static boolean deleteFile(final File file) {
		return file.delete();
	}

	public static long fileSize(final String path, final String fileName) {
		return getFile(path, fileName).length();
	}

	public static long fileSize(final String path) {
		return getFile(path).length();
	}

	public static long fileSize(final File file) {
		return file.length();
	}

	/**
	 * make multi directory
	 * 
	 * @param dirs
	 * @return boolean
	 */
	public static boolean makeMultiDirectory(final String dirs) {
		// Creates missing parents too. Returns false when the directory already exists.
		return getFile(dirs).mkdirs();
	}

	/**
	 * make directory
	 * 
	 * @param dir
	 * @return boolean
	 */
	public static boolean makeDirectory(final String dir) {
		return getFile(dir).mkdir();
	}

	/**
	 * 파일 확장자 추출
	 */
	public static String getExtension(final String fileName) {
		if (fileName == null) {
			return null;
		}
		if (fileName.lastIndexOf(".") >= 0) {
			// Text after the last dot, lowercased: "a.TAR.GZ" gives "gz", "name." gives "", no dot
			// gives null.
			return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		}
		return null;
	}

	public static String getExtension(final File file) {
		return getExtension(file.getName());
	}

	/**
	 * 파일 이름 추출
	 */
	public static String getFileName(final String fileName) {
		if (fileName == null) {
			return null;
		}
		if (fileName.lastIndexOf(".") >= 0) {
			// Text before the last dot: "a.b.txt" gives "a.b", ".bashrc" gives "".
			return fileName.substring(0, fileName.lastIndexOf("."));
		}
		return fileName;
	}

	public static String getFileName(final File file) {
		return getFileName(file.getName());
	}

	/**
	 * 저장할 파일명 추출(중복되지 않게)
	 */
	public static String getSaveFileName(final String fileName) {
		if (fileName != null && fileName.lastIndexOf(".") >= 0) {
			// The original base name is dropped. The name is a 14-digit timestamp, then
			// SerialNoUtil parts of lengths 3, 3, 3 and 7, then the lowercased extension.
			return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) +
					SerialNoUtil.getMultiAlphabet(3) +
					SerialNoUtil.getMultiNumeric(3) +
					SerialNoUtil.getMultiAlphabet(3) +
					SerialNoUtil.getMultiNumeric(7) + "." + getExtension(fileName);
		} else {
			return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) +
					SerialNoUtil.getMultiAlphabet(3) +
					SerialNoUtil.getMultiNumeric(3) +
					SerialNoUtil.getMultiAlphabet(3) +
					SerialNoUtil.getMultiNumeric(7);
		}
	}

	public static String getSaveFileName(final File file) {
		return getSaveFileName(file.getName());
	}

	/**
	 * transfer file 파일 이름을 유지하면서 이동
	 * 
	 * @param srcDir
	 * @param srcFileName
	 * @param destDir
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean transferFile(final String srcDir, final String srcFileName, final String destDir)
			throws IOException {
		return transferFile(srcDir, srcFileName, destDir, srcFileName);
	}

	/**
	 * transfer file 파일 이름을 변경시 사용
	 * 
	 * @param srcDir
	 * @param srcFileName
	 * @param destDir
	 * @param destFileName
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean transferFile(final String srcDir, final String srcFileName, final String destDir,
			final String destFileName) throws IOException {
		// Only the source is checked. The destination directory is created when missing.
		if (exist(srcDir + File.separator + srcFileName)) {
			if (!exist(destDir)) {
				makeMultiDirectory(destDir);
			}
			// The source file is left in place: this copies, it does not move.
			return transferFile(srcDir + File.separator + srcFileName, destDir + File.separator + destFileName);
		} else {
			return false;
		}
	}

	/**
	 * transfer file
	 * 
	 * @param srcPath
	 * @param destPath
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean transferFile(final String srcPath, final String destPath) throws IOException {
		return transferFile(new File(srcPath), new File(destPath));
	}

	/**
	 * transfer file
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean transferFile(final File srcFile, final File destFile) throws IOException {

		log.info("srcFile : {}", srcFile);
		log.info("destFile : {}", destFile);

		// Opening the output creates or truncates the destination. An empty source therefore
		// leaves an empty file and returns false.
		boolean transferStatus = false;
		try (FileInputStream fis = new FileInputStream(srcFile);
			 FileOutputStream fos = new FileOutputStream(destFile)) {
			FileChannel inputChannel = fis.getChannel();
			FileChannel outputChannel = fos.getChannel();

			if (inputChannel.size() > 0) {
				transferStatus = true;
				inputChannel.transferTo(0, inputChannel.size(), outputChannel);
			}
		}

		return transferStatus;
	}

	/**
	 * save file by ByteBuffer
	 * 
	 * @param path
	 * @param fileName
	 * @param buffer
	 * @throws IOException
	 */
	public static void saveFileForByteBuffer( final String path,
											 final String fileName,
											 final ByteBuffer buffer
											) throws IOException {
		// CREATE_NEW fails if the file already exists. Bytes from the buffer's position to its
		// limit are written.
		try (FileChannel fileChannel = FileChannel.open(
				Paths.get(path + File.separator + fileName),
				StandardOpenOption.CREATE_NEW,
				StandardOpenOption.READ,
				StandardOpenOption.WRITE)) {
			fileChannel.write(buffer);
		}
	}

	public static String getJobDirectory( final String rootDirectory,
										  final String orderNo,
										  final String companyNo,
										  final String date
										) {
		// ("root","7","3","d") gives root/7/7_3/d, with the platform separator.
		return rootDirectory
				+ File.separator
				+ orderNo
				+ File.separator
				+ orderNo
				+ '_'
				+ companyNo
				+ File.separator
				+ date;
	}

	//--------------------------------------------------- MultipartFile

	/**
	 * 업로드 파일
	 *
	 * @param path
	 * @param listMultipartFile
	 * @return
	 * @throws IOException
	 */
	public static List<FileBaseDto> uploadMultiFile( final String path,
													 final List<MultipartFile> listMultipartFile
													) throws IOException {
		return uploadMultiFileEnableExtension(path, listMultipartFile, null);
	}

	/**
	 * 업로드 파일(확장자 검사)
	 *
	 * @param path
	 * @param listMultipartFile
	 * @param listEnableExtension - 대소문자 구분
	 * @return
	 * @throws IOException
	 */
	public static List<FileBaseDto> uploadMultiFileEnableExtension( final String path,
																	final List<MultipartFile> listMultipartFile,
																	final String[] listEnableExtension
																	) throws IOException {
		// Null or empty input gives null, not an empty list. Null is also returned when every part
		// is empty or rejected.
		if (listMultipartFile == null || listMultipartFile.size() == 0) {
			return null;
		}

		List<FileBaseDto> listFile = null;
		for (MultipartFile multipartFile : listMultipartFile) {
			// Empty parts are skipped. Rejected ones are dropped without notice.
			if (!multipartFile.isEmpty()) {
				FileBaseDto fileBaseDto = uploadFileEnableExtension(path, multipartFile, listEnableExtension);
				if (fileBaseDto != null) {
					if (listFile == null) {
						listFile = new ArrayList<>();
					}
					listFile.add(fileBaseDto);
				}
			}
		}
		return listFile;
	}

	/**
	 * 업로드 파일
	 *
	 * @param path
	 * @param multipartFile
	 * @return
	 * @throws IOException
	 */
	public static FileBaseDto uploadFile( final String path,
										  final MultipartFile multipartFile
										) throws IOException {
		return uploadFileEnableExtension(path, multipartFile, null);
	}

	/**
	 * 업로드 파일(확장자 검사)
	 *
	 * @param path
	 * @param multipartFile
	 * @param listEnableExtension - 대소문자 구분
	 * @return
	 * @throws IOException
	 */
	public static FileBaseDto uploadFileEnableExtension( final String path,
														 final MultipartFile multipartFile,
														 final String[] listEnableExtension
														) throws IOException {

		if (multipartFile == null || multipartFile.isEmpty()) {
			return null;
		}

		// The directory is created even when the file is then rejected.
		if (!exist(path)) {
			makeMultiDirectory(path);
		}

		boolean enableUpload = true;
		// A null or empty whitelist allows any extension. getExtension lowercases, so an entry
		// like "PDF" never matches. A name without a dot is rejected.
		if (listEnableExtension != null && listEnableExtension.length > 0) {
			enableUpload = false;
			String extension = getExtension(multipartFile.getOriginalFilename());
			if (extension != null) {
				for (String enableExtension : listEnableExtension) {
					if (extension.equals(enableExtension)) {
						enableUpload = true;
						break;
					}
				}
			}
		}

		FileBaseDto fileBaseDto = null;
		if (enableUpload) {
			fileBaseDto = new FileBaseDto();
			fileBaseDto.setOriginFileName(multipartFile.getOriginalFilename());
			// The file is stored under the generated name. The original name is kept only in the
			// DTO.
			fileBaseDto.setSaveFileName(getSaveFileName(multipartFile.getOriginalFilename()));
			fileBaseDto.setFileSize(multipartFile.getSize());

			final String uploadPath = path + File.separator + fileBaseDto.getSaveFileName();
			final File uploadFile = new File(uploadPath);
			multipartFile.transferTo(uploadFile);
		}
		return fileBaseDto;
	}

	/**
	 * 파일 사이즈 확인
	 *
	 * @param multipartFile
	 * @return
	 */
	public static Long uploadFileSize(final MultipartFile multipartFile) {
		if (multipartFile == null || multipartFile.isEmpty()) {
			// -1 marks a missing or empty upload.
			return -1l;
		}
		return multipartFile.getSize();
	}

	public static void main(String[] args) throws IOException {
		System.out.println();
		System.out.println("ext : " + getExtension("test"));
		System.out.println("name : " + getFileName("test"));
		System.out.println("name : " + getSaveFileName("test.txt"));
		System.out.println("exist : " + exist("C:\\uploads\\20231129\\30e718ce1445499a9ef1c4929310c87f.xlsx"));
		System.out.println("Now : " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
	}
}

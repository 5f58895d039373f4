/*
 * Fixed-width byte layout shared by LMS and MMS bodies after the common body fields: subject and
 * message, then for MMS a one-byte file count and three 128-byte file name slots, each position
 * chained from the field before it.
 */
package com.renlavio.server.queue.config;

public final class MediaBodyConfig {

	public static final int SUBJECT_BYTE_LENGTH = 60;
	public static final int SUBJECT_BYTE_POSITION = BodyCommonConfig.COMMON_SUM_BYTE_LENGTH;
	public static final int MEDIA_MSG_BYTE_LENGTH = 2000;
	public static final int MEDIA_MSG_BYTE_POSITION = SUBJECT_BYTE_POSITION + SUBJECT_BYTE_LENGTH;
	public static final int FILECNT_BYTE_LENGTH = 1;
	public static final int FILECNT_BYTE_POSITION = MEDIA_MSG_BYTE_POSITION + MEDIA_MSG_BYTE_LENGTH; // 2221
	public static final int FILENAME_ONE_BYTE_LENGTH = 128;
	public static final int FILENAME_ONE_BYTE_POSITION = FILECNT_BYTE_POSITION + FILECNT_BYTE_LENGTH; // 2222
	public static final int FILENAME_TWO_BYTE_LENGTH = 128;
	public static final int FILENAME_TWO_BYTE_POSITION = FILENAME_ONE_BYTE_POSITION + FILENAME_ONE_BYTE_LENGTH; // 2350
	public static final int FILENAME_THREE_BYTE_LENGTH = 128;
	public static final int FILENAME_THREE_BYTE_POSITION = FILENAME_TWO_BYTE_POSITION + FILENAME_TWO_BYTE_LENGTH; // 2478
	/**
	 * LMS bodies end after the message, so they leave out the file count and file name slots.
	 */
	public static final int LMS_SUM_BYTE_LENGTH = BodyCommonConfig.COMMON_SUM_BYTE_LENGTH + SUBJECT_BYTE_LENGTH + MEDIA_MSG_BYTE_LENGTH;
	/**
	 * MMS adds 1 + 3 × 128 = 385 bytes to the LMS size.
	 */
	public static final int MMS_SUM_BYTE_LENGTH = LMS_SUM_BYTE_LENGTH + FILECNT_BYTE_LENGTH + FILENAME_ONE_BYTE_LENGTH + FILENAME_TWO_BYTE_LENGTH + FILENAME_THREE_BYTE_LENGTH;

}

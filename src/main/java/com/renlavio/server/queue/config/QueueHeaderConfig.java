/*
 * Layout of the 20-byte queue header: a 10-byte create date at offset 0, then a 10-byte push count
 * at offset 10.
 */
package com.renlavio.server.queue.config;

public final class QueueHeaderConfig {

	public static final int CREATE_DATE_POSITION = 0;
	public static final int CREATE_DATE_LENGTH = 10;
	public static final int PUSH_COUNT_POSITION = 10;
	public static final int PUSH_COUNT_LENGTH = 10;
	public static final int QUEUE_HEADER_LENGTH = 20;

}

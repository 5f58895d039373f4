/*
 * Handles one readable event on a client socket by reading a fixed-length header and dispatching
 * on its command to the bind, report or link-check handler. It returns the ReportUserDto attached
 * to the selection key. That DTO is the state shared across reads: a successful bind fills in the
 * user id, login flag, member and a new ReportQueue, then registers the DTO in the singleton
 * ReportUserQueue. Report and link-check reads refresh its last traffic time. End of stream, an
 * unknown command or a failed bind closes the channel, cancels the key and removes the user from
 * the registry.
 */
package com.renlavio.server.server.task;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.cache.enums.CacheService;
import com.renlavio.server.cache.service.MemberService;
import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.server.dto.ReportUserDto;
import com.renlavio.server.server.packet.Bind;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.Packet;
import com.renlavio.server.server.packet.Report;
import com.renlavio.server.server.queue.ReportUserQueue;
import com.renlavio.server.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

public class ReportReadTask implements Callable<ReportUserDto> {

	public static final SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss]");
	public static final String LOG_DATE_FORMAT = "[MM-dd HH:mm:ss]";

	private Selector selector;
	private SelectionKey key;
	private final ReportUserQueue reportUserQueue = ReportUserQueue.getInstance();
	private ReportUserDto reportUserDto;
	private final LogUtil logger;

	public ReportReadTask(Selector selector, SelectionKey key, LogUtil logger) {
		this.selector = selector;
		this.key = key;

		// The key's attachment carries per-connection state across calls, and every handler here
		// mutates this same object.
		this.reportUserDto = (ReportUserDto) key.attachment();

		this.logger = logger;
	}

	@Override
	public ReportUserDto call() throws Exception {

		// Starting at -1 lets any path that fails before a successful header read end in the
		// command -1 marker below.
		int size = -1;

		try {

			SocketChannel channel = (SocketChannel) key.channel();
			ByteBuffer headBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH);

			try {
				size = Packet.readFully(channel, headBuffer);
			} catch (IOException e) {
			}

			// readFully returns -1 at end of stream, which drops the connection; a header cut off
			// or not completed in time throws and leaves size at -1.
			if (size > 0) {

				// A non-numeric command makes Integer.parseInt throw, and the outer catch then
				// sets size to -1. That marks command -1 without calling expireConnectUser.
				String command = Header.getCommand(headBuffer);

				// 1: bind, 6: report, 8: link check
				switch (Integer.parseInt(command)) {
					case 1:
						recvBind(channel, headBuffer);
						break;

					case 6:
						recvReport(channel, headBuffer);
						break;

					case 8:
						recvLinkCheck(channel, headBuffer);
						break;

					default:
						expireConnectUser();
						break;
				}
			} else {
				expireConnectUser();
			}

		} catch (Exception e) {
			size = -1;
			e.printStackTrace();
		}

		// Only a failed header read or an escaped exception sets the command. Every other outcome
		// leaves the DTO's command value as it was.
		if(size <= 0) {
			reportUserDto.setCommand(-1);
		}

		return reportUserDto;
	}

	private void recvLinkCheck(SocketChannel channel, ByteBuffer headBuffer) {

		try {

			// The link-check body is read only to consume it from the stream. Its content is not
			// inspected, no reply is written and headBuffer is unused.
			ByteBuffer bodyBuffer = ByteBuffer.allocate(LinkCheck.LINK_CHECK_ACK_BODY_LENGTH);

			int size = Packet.readFully(channel, bodyBuffer);

			if(size > 0) {
				saveSystemLog("Recv link check");
				reportUserDto.updateLastTrafficTime();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void recvReport(SocketChannel channel, ByteBuffer headBuffer) {

		try {

			// Besides refreshing traffic time, a report increments the read counter of the user's
			// ReportQueue, which stays null until a bind succeeds.
			ByteBuffer bodyBuffer = ByteBuffer.allocate(Report.REPORT_ACK_BODY_LENGTH);

			saveSystemLog("recv report");

			int size = Packet.readFully(channel, bodyBuffer);

			if(size > 0) {

				ReportQueue reportQueue = reportUserDto.getReportQueue();

				reportUserDto.updateLastTrafficTime();

				if(reportQueue != null) {
					reportQueue.addReadCounter();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void recvBind(SocketChannel channel, ByteBuffer headBuffer) {

		// Result codes as set below: "00" for success, "50" for a missing id or password, "60" for
		// an id already in the user registry, "20" for an unknown member, an unavailable service
		// or a wrong access key, and "10" for any exception. The ack is written in every case.
		String resultCode = "00";

		try {
			ByteBuffer bindBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Bind.BIND_BODY_LENGTH);
			ByteBuffer bodyBuffer = ByteBuffer.allocate(Bind.BIND_BODY_LENGTH);

			Packet.readFully(channel, bodyBuffer);

			// Bind's id and password getters read from the combined header-plus-body buffer, so
			// the already-read header is merged back in front of the body.
			Packet.mergeBuffers(bindBuffer, headBuffer, bodyBuffer);

			String id = Bind.getBindId(bindBuffer);
			String pwd = Bind.getBindPwd(bindBuffer);

			saveSystemLog("Bind id : " + id);

			if(id == null || pwd == null) {
				resultCode = "50";
			}
			else if(reportUserQueue.isExist(id)) {
				resultCode = "60";
			}
			else {

				MemberService svc = (MemberService) CacheService.LOGIN_SERVICE.getService();
				MemberDto memberDto = null;

				if(svc != null) {
					memberDto = svc.get(id);
				}

				if(memberDto == null) {
					resultCode = "20";
				}
				else if(pwd.equals(memberDto.getAccessKey())) {

					reportUserDto.setUserId(id);
					reportUserDto.setLogin(true);
					reportUserDto.setMemberDto(memberDto);

					// The queue is attached before putUser, so the DTO is complete by the time it
					// appears in the shared registry.
					ReportQueue reportQueue = new ReportQueue(reportUserDto.getQueuePath(), reportUserDto.getUserId());
					reportUserDto.setReportQueue(reportQueue);

					reportUserQueue.putUser(reportUserDto);

					// 갱신 시간 업데이트.
					reportUserDto.updateLastTrafficTime();
				}
				else {
					resultCode = "20";
				}
			}

		} catch (Exception e) {
			resultCode = "10";
			e.printStackTrace();
		}

		try {

			saveSystemLog("Bind ResultCode : " + resultCode);
			channel.write(Bind.makeBindAckBuffer(resultCode));

			// 로그인 실패시 접속 종료...
			if(!"00".equals(resultCode)) {
				expireConnectUser();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}


	private void expireConnectUser() {

		// An invalid key returns early, so a second call for the same connection does nothing.
		if (key == null || !key.isValid()) return;

		try {

			SocketChannel channel = (SocketChannel) key.channel();

			if(reportUserDto != null) {

				if(reportUserDto.getUserId() != null) {
					// The user id is set only by a successful bind, so unbound connections have no
					// registry entry to remove.
					reportUserQueue.removeUser(reportUserDto.getUserId());
				}

				// 객체 삭제.
				key.attach(null);
			}

			channel.close();
			key.cancel();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	private void saveSystemLog(Object obj) {
		saveLog(obj, true);
	}

	private void saveLog(Object obj) {
		saveLog(obj, false);
	}

	private void saveLog(Object obj, boolean isConsoleOutput) {

		// Console lines get a timestamp in LOG_DATE_FORMAT and a task tag. The logger is optional
		// and skipped when null.
		if(isConsoleOutput) {
			System.out.println(
				LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT)) + " {{REPORT_READ_TASK}} " + obj);
		}

		if(logger == null) return;

		logger.log(obj);

	}

}

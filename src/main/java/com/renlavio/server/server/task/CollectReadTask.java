/*
 * Handles one readable event on a client socket. It reads the fixed-length header and branches on
 * its command code: 1 is bind, 3 is deliver (only after a successful bind), 7 is link check, and
 * any other code drops the connection. Bind checks the id and password against the member cache
 * and registers the connection in the process-wide CollectUserQueue under this task's service
 * type. Deliver parses the body for that service type into a BasicMessageDto, stores any attached
 * files under ROOTPATH, pushes the message to the queue worker for the type and writes an ack. The
 * ConnectUserDto from the key attachment is returned, with command -1 when the header read gave
 * nothing or an exception escaped.
 */
package com.renlavio.server.server.task;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.cache.enums.CacheService;
import com.renlavio.server.cache.service.MemberService;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.enums.QueueTypeWorker;
import com.renlavio.server.server.dto.ConnectUserDto;
import com.renlavio.server.server.packet.Bind;
import com.renlavio.server.server.packet.CommonMessage;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.KakaoMessage;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.LmsMessage;
import com.renlavio.server.server.packet.MmsMessage;
import com.renlavio.server.server.packet.Packet;
import com.renlavio.server.server.packet.SmsMessage;
import com.renlavio.server.server.queue.CollectUserQueue;
import com.renlavio.server.util.FileUtil;
import com.renlavio.server.util.JobFileFactory;
import com.renlavio.server.util.LogUtil;
import com.renlavio.server.util.MessageUtil;
import com.renlavio.server.util.SerialNoUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

public class CollectReadTask implements Callable<ConnectUserDto> {

    public static final SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss]");
    /**
     * Timestamp pattern for console log lines: month-day and 24-hour time, with no year.
     */
    public static final String LOG_DATE_FORMAT = "[MM-dd HH:mm:ss]";
    private Selector selector;
    private SelectionKey key;
    /**
     * One registry is shared by every task: recvBind adds the user to it and expireConnectUser
     * removes the user.
     */
    private CollectUserQueue collectUserQueue = CollectUserQueue.getInstance();
    /**
     * This is the same object that hangs on the key; bind changes it in place and call returns it.
     */
    private ConnectUserDto connectUserDto;
    /**
     * Chooses the deliver parser and the registry bucket: "SMS", "LMS", "MMS", "KAT" or "KFT". Any
     * other value makes a deliver read nothing and send no ack.
     */
    private String serviceType;
    private final LogUtil logger;

    public CollectReadTask(Selector selector, SelectionKey key, String serviceType, LogUtil logger) {
        this.selector = selector;
        this.key = key;
        // Precondition: the key carries a ConnectUserDto. call dereferences it with no null check.
        this.connectUserDto = (ConnectUserDto) key.attachment();
        this.serviceType = serviceType;
        this.logger = logger;
    }

    @Override
    public ConnectUserDto call() throws Exception {
        // Starts at -1 so that a failed header read sends control to the expire branch below.
        int size = -1;
        try {
            SocketChannel channel = (SocketChannel) key.channel();
            ByteBuffer headBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH);
            try {
                // An IOException here leaves size at -1, so the connection is expired rather than
                // handled by the outer catch.
                size = Packet.readFully(channel, headBuffer);
            } catch (IOException e) {

            }
            if (size > 0) {
                String command = Header.getCommand(headBuffer);
                // Integer.parseInt accepts zero padding, so "0003" selects case 3. A non-numeric
                // command throws into the outer catch, which marks the result -1.
                switch (Integer.parseInt(command)) {
                    case 1:
                        recvBind(channel, headBuffer);
                        break;
                    case 3:
                        // A deliver is taken only after a successful bind; otherwise the
                        // connection is dropped.
                        if (connectUserDto.isLogin()) {
                            recvDeliver(channel, headBuffer);
                        } else {
                            expireConnectUser();
                        }
                        break;
                    case 7:
                        // A link check is answered whether or not the user has bound.
                        recvLinkCheck(channel);
                        break;
                    default:
                        expireConnectUser();
                        break;
                }
            } else {
                // A read of zero or fewer bytes counts as a dead peer.
                expireConnectUser();
            }
        } catch (Exception e) {
            size = -1;
            e.printStackTrace();
        }
        // Only a failure touches command. On success the DTO keeps whatever command it already
        // held.
        if (size <= 0) {
            connectUserDto.setCommand(-1);
        }
        return connectUserDto;
    }

    private void recvDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        switch (serviceType) {
            case "SMS":
                recvSmsDeliver(channel, headBuffer);
                break;
            case "LMS":
                recvLmsDeliver(channel, headBuffer);
                break;
            case "MMS":
                recvMmsDeliver(channel, headBuffer);
                break;
            case "KAT":
                recvKatDeliver(channel, headBuffer);
                break;
            case "KFT":
                recvKftDeliver(channel, headBuffer);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the fields shared by every deliver kind from the combined header-plus-body buffer.
     * Router seq "40", service type "4", send status "0" and unit cost "10.4" are fixed here for
     * all service types. A null buffer gives null.
     */
    public BasicMessageDto recvCommonMessage(ByteBuffer deliverBuffer) {
        if (deliverBuffer == null) {
            return null;
        }
        BasicMessageDto messageDto = new BasicMessageDto();
        messageDto.setRouterSeq("40");
        messageDto.setServiceType("4");
        messageDto.setUserId(connectUserDto.getUserId());
        messageDto.setRemoteIP(connectUserDto.getRemoteIP());
        // Send status is echoed back to the client in each deliver ack.
        messageDto.setSendStatus("0");
        messageDto.setUserMsgID(CommonMessage.getMessageIdForDeliver(deliverBuffer));
        messageDto.setUserSender(CommonMessage.getSenderForDeliver(deliverBuffer));
        messageDto.setUserReceiver(CommonMessage.getReceiverForDeliver(deliverBuffer));
        messageDto.setReserveDt(CommonMessage.getReserveTimeForDeliver(deliverBuffer));
        messageDto.setRequestDt(CommonMessage.getRequestTimeForDeliver(deliverBuffer));

        messageDto.setUnitCost("10.4");

        return messageDto;
    }

    /**
     * Reads the fixed-length SMS body and joins it with the header so the getters can read one
     * buffer. It then queues the message and acks it. Any failure is only printed, and the
     * connection stays open.
     */
    private void recvSmsDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        try {
            ByteBuffer bodyBuffer = ByteBuffer.allocate(SmsMessage.DELIVER_SMS_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);

            ByteBuffer deliverBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + SmsMessage.DELIVER_SMS_BODY_LENGTH);
            Packet.mergeBuffers(deliverBuffer, headBuffer, bodyBuffer);
            BasicMessageDto messageDto = recvCommonMessage(deliverBuffer);
            messageDto.setUserMessage(SmsMessage.getMessageForDeliver(deliverBuffer));

            System.out.println("BasicMessageDto : " + messageDto.toString());

            // The ack goes out only after the push. If no worker is found for the type, the
            // message is neither queued nor acknowledged.
            QueueTypeWorker worker = QueueTypeWorker.find("SMS");
            if (worker != null) {
                worker.pushQueue(messageDto);
                channel.write(SmsMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as SMS and also takes a subject. A failure leaves the connection
     * open.
     */
    private void recvLmsDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        try {
            ByteBuffer bodyBuffer = ByteBuffer.allocate(LmsMessage.DELIVER_LMS_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);

            ByteBuffer deliverBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + LmsMessage.DELIVER_LMS_BODY_LENGTH);
            Packet.mergeBuffers(deliverBuffer, headBuffer, bodyBuffer);
            BasicMessageDto messageDto = recvCommonMessage(deliverBuffer);
            messageDto.setUserSubject(LmsMessage.getSubjectForDeliver(deliverBuffer));
            messageDto.setUserMessage(LmsMessage.getMessageForDeliver(deliverBuffer));

            QueueTypeWorker worker = QueueTypeWorker.find("LMS");
            if (worker != null) {
                worker.pushQueue(messageDto);
                channel.write(LmsMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After the fixed body come as many file sections as the count field gives. Each section is a
     * 48-byte file header carrying the name and size, then that many file bytes. Any failure
     * expires the connection.
     */
    private void recvMmsDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        try {
            ByteBuffer bodyBuffer = ByteBuffer.allocate(MmsMessage.DELIVER_MMS_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);

            ByteBuffer deliverBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + MmsMessage.DELIVER_MMS_BODY_LENGTH);
            Packet.mergeBuffers(deliverBuffer, headBuffer, bodyBuffer);
            BasicMessageDto messageDto = recvCommonMessage(deliverBuffer);
            messageDto.setUserSubject(MmsMessage.getSubjectForDeliver(deliverBuffer));
            messageDto.setUserMessage(MmsMessage.getMessageForDeliver(deliverBuffer));

            // 첨부된 파일이 있는 경우 처리
            String fileCount = MessageUtil.doNumber(MmsMessage.getFileCountForDeliver(deliverBuffer));
            // Stays 0 when the count field is null or empty, and then no file sections are read.
            int recvFileCount = 0;
            if (fileCount != null && fileCount.length() > 0) {
                recvFileCount = Integer.parseInt(fileCount);
                messageDto.setUserFileCnt(recvFileCount);
                saveSystemLog("recvFileCount : " + recvFileCount);
            }
            saveSystemLog("messageDto : " + messageDto.toString());

            //첨부파일 처리 시작
            String imagePath = System.getProperty("ROOTPATH") + File.separator + "mmsfile";
            // Each deliver gets its own directory, ROOTPATH/mmsfile/<date>/<serial>. The directory
            // is created even when there are no files.
            imagePath += File.separator + MessageUtil.getDate() + File.separator + SerialNoUtil.getSerialNo();
            FileUtil.mkdirs(imagePath);

            for (int i = 0; i < recvFileCount; i++) {
                ByteBuffer fileHeadBuffer = ByteBuffer.allocate(48);
                Packet.readFully(channel, fileHeadBuffer);
                String fileName = MmsMessage.getFileNameForDeliver(fileHeadBuffer);
                String fileSize = MmsMessage.getFileSizeForDeliver(fileHeadBuffer);
                // The buffer is sized from the client-sent size and capped by the limit, so an
                // oversized value throws before anything is allocated.
                ByteBuffer fileBuffer = ByteBuffer.allocate(checkFileSize(fileSize, MmsMessage.LIMIT_FILE_CAPACITY));
                Packet.readFully(channel, fileBuffer);
                // Flip so the saver reads from position 0 up to the bytes that were read.
                fileBuffer.flip();

                // The name is checked before any write, so a name such as "../x" is rejected and
                // the connection expires.
                checkFileName(imagePath, fileName);
                JobFileFactory.saveFileForByteBuffer(imagePath, fileName, fileBuffer);

                // Only the first three paths go on the DTO. Any later files are still read from
                // the stream and saved.
                if (i == 0) {
                    messageDto.setUserFileName01(imagePath + File.separator + fileName);
                } else if (i == 1) {
                    messageDto.setUserFileName02(imagePath + File.separator + fileName);
                } else if (i == 2) {
                    messageDto.setUserFileName03(imagePath + File.separator + fileName);
                }
                saveSystemLog("File : " + fileName + ", Size : " + fileSize);
            }

            // Queueing and the ack wait until every file section has been read off the stream.
            QueueTypeWorker worker = QueueTypeWorker.find("MMS");
            if (worker != null) {
                worker.pushQueue(messageDto);
                channel.write(MmsMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The rest of the packet may still be unread, so the stream cannot go on.
            expireConnectUser();
        }
    }

    /**
     * Unlike MMS, there is no count field: exactly one file section always follows the fixed body.
     * Its path under ROOTPATH/kakaofile/<date>/<serial> is recorded as the Kakao JSON file.
     */
    private void recvKatDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        try {
            ByteBuffer bodyBuffer = ByteBuffer.allocate(KakaoMessage.DELIVER_KAKAO_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);

            ByteBuffer deliverBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + KakaoMessage.DELIVER_KAKAO_BODY_LENGTH);
            Packet.mergeBuffers(deliverBuffer, headBuffer, bodyBuffer);
            BasicMessageDto messageDto = recvCommonMessage(deliverBuffer);
            messageDto.setUserSubject(KakaoMessage.getSubjectForDeliver(deliverBuffer));
            messageDto.setUserMessage(KakaoMessage.getMessageForDeliver(deliverBuffer));
            messageDto.setKakaoSenderKey(KakaoMessage.getKakaoSenderKeyForDeliver(deliverBuffer));
            messageDto.setKakaoTemplateCode(KakaoMessage.getKakaoTemplateCodeForDeliver(deliverBuffer));
            saveSystemLog("messageDto : " + messageDto.toString());

            String jsonPath = System.getProperty("ROOTPATH") + File.separator + "kakaofile";
            jsonPath += File.separator + MessageUtil.getDate() + File.separator + SerialNoUtil.getSerialNo();
            FileUtil.mkdirs(jsonPath);

            ByteBuffer fileHeadBuffer = ByteBuffer.allocate(48);
            Packet.readFully(channel, fileHeadBuffer);
            String fileName = KakaoMessage.getFileNameForDeliver(fileHeadBuffer);
            String fileSize = KakaoMessage.getFileSizeForDeliver(fileHeadBuffer);
            ByteBuffer fileBuffer = ByteBuffer.allocate(checkFileSize(fileSize, KakaoMessage.LIMIT_FILE_CAPACITY));

            Packet.readFully(channel, fileBuffer);
            fileBuffer.flip();
            checkFileName(jsonPath, fileName);
            JobFileFactory.saveFileForByteBuffer(jsonPath, fileName, fileBuffer);

            messageDto.setKakaoJsonFile(jsonPath + File.separator + fileName);
            saveSystemLog("File : " + fileName + ", Size : " + fileSize);

            QueueTypeWorker worker = QueueTypeWorker.find("KAT");
            if (worker != null) {
                worker.pushQueue(messageDto);
                channel.write(KakaoMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            } else {
                // KAT is the only deliver path that logs a missing worker.
                saveSystemLog("worker is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The rest of the packet may still be unread, so the stream cannot go on.
            expireConnectUser();
        }
    }

    /**
     * Runs the same steps as KAT but looks up the "KFT" worker, and stays silent when none is
     * found.
     */
    private void recvKftDeliver(SocketChannel channel, ByteBuffer headBuffer) throws IOException {
        try {
            ByteBuffer bodyBuffer = ByteBuffer.allocate(KakaoMessage.DELIVER_KAKAO_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);

            ByteBuffer deliverBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + KakaoMessage.DELIVER_KAKAO_BODY_LENGTH);
            Packet.mergeBuffers(deliverBuffer, headBuffer, bodyBuffer);
            BasicMessageDto messageDto = recvCommonMessage(deliverBuffer);
            messageDto.setUserSubject(KakaoMessage.getSubjectForDeliver(deliverBuffer));
            messageDto.setUserMessage(KakaoMessage.getMessageForDeliver(deliverBuffer));
            messageDto.setKakaoSenderKey(KakaoMessage.getKakaoSenderKeyForDeliver(deliverBuffer));
            messageDto.setKakaoTemplateCode(KakaoMessage.getKakaoTemplateCodeForDeliver(deliverBuffer));
            saveSystemLog("messageDto : " + messageDto.toString());

            String jsonPath = System.getProperty("ROOTPATH") + File.separator + "kakaofile";
            jsonPath += File.separator + MessageUtil.getDate() + File.separator + SerialNoUtil.getSerialNo();
            FileUtil.mkdirs(jsonPath);

            ByteBuffer fileHeadBuffer = ByteBuffer.allocate(48);
            Packet.readFully(channel, fileHeadBuffer);
            String fileName = KakaoMessage.getFileNameForDeliver(fileHeadBuffer);
            String fileSize = KakaoMessage.getFileSizeForDeliver(fileHeadBuffer);
            ByteBuffer fileBuffer = ByteBuffer.allocate(checkFileSize(fileSize, KakaoMessage.LIMIT_FILE_CAPACITY));
            Packet.readFully(channel, fileBuffer);
            fileBuffer.flip();
            checkFileName(jsonPath, fileName);
            JobFileFactory.saveFileForByteBuffer(jsonPath, fileName, fileBuffer);

            messageDto.setKakaoJsonFile(jsonPath + File.separator + fileName);
            saveSystemLog("File : " + fileName + ", Size : " + fileSize);

            QueueTypeWorker worker = QueueTypeWorker.find("KFT");
            if (worker != null) {
                worker.pushQueue(messageDto);
                channel.write(KakaoMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The rest of the packet may still be unread, so the stream cannot go on.
            expireConnectUser();
        }
    }

    private void recvLinkCheck(SocketChannel channel) throws IOException {
        // The body is read only to take it off the stream; its contents are never looked at. An
        // IOException goes up to call's outer catch.
        ByteBuffer bodyBuffer = ByteBuffer.allocate(LinkCheck.LINK_CHECK_BODY_LENGTH);
        Packet.readFully(channel, bodyBuffer);
        channel.write(LinkCheck.makeLinkCheckAckBuffer());
    }

    private void recvBind(SocketChannel channel, ByteBuffer headBuffer) {
        // Result codes by path: "00" bound, "50" id or password missing, "60" id already bound
        // under this service, "20" no member, wrong key or no login service, "10" an exception
        // while reading or checking.
        String resultCode = "00";
        try {
            ByteBuffer bindBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Bind.BIND_BODY_LENGTH);
            ByteBuffer bodyBuffer = ByteBuffer.allocate(Bind.BIND_BODY_LENGTH);
            Packet.readFully(channel, bodyBuffer);
            Packet.mergeBuffers(bindBuffer, headBuffer, bodyBuffer);
            String id = Bind.getBindId(bindBuffer);
            String pwd = Bind.getBindPwd(bindBuffer);
            saveSystemLog("Bind id : " + id);
            // The password is masked in the log. Only whether it was present is shown.
            saveSystemLog("Bind pwd : " + (pwd == null ? null : "****"));

            if (id == null || pwd == null) {
                resultCode = "50";
            } else {
                // A second bind with an id that is still registered under the same service is
                // refused.
                if (collectUserQueue.isExist(serviceType, id)) {
                    resultCode = "60";
                } else {
                    MemberDto memberDto = null;
                    MemberService svc = (MemberService) CacheService.LOGIN_SERVICE.getService();
                    // With no login service, memberDto stays null and the bind ends with "20".
                    if (svc != null) {
                        memberDto = svc.get(id);
                    }

                    // The password must match the access key exactly, because String.equals is
                    // case-sensitive.
                    if (memberDto != null && pwd.equals(memberDto.getAccessKey())) {
                        connectUserDto.setUserId(id);
                        connectUserDto.setLogin(true);
                        connectUserDto.setMemberDto(memberDto);
                        connectUserDto.updateLastTrafficTime();
                        // Registration happens last, after the DTO already carries its id, login
                        // flag and member.
                        collectUserQueue.putUser(serviceType, connectUserDto);
                    } else {
                        resultCode = "20";
                    }
                }
            }
        } catch (Exception e) {
            resultCode = "10";
            e.printStackTrace();
        }

        try {
            saveSystemLog("Bind ResultCode : " + resultCode);
            // The ack is written before any expire, so the client receives the failure code before
            // the channel closes.
            channel.write(Bind.makeBindAckBuffer(resultCode));
            if (!"00".equals(resultCode)) {
                expireConnectUser();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the key is null or already invalid. Because it cancels the key, a second
     * call is harmless.
     */
    private void expireConnectUser() {
        if (key == null || !key.isValid()) {
            return;
        }
        try {
            SocketChannel channel = (SocketChannel) key.channel();
            if (connectUserDto != null) {
                if (connectUserDto.getUserId() != null) {
                    // Removal is keyed by the DTO's own service type, while putUser in recvBind
                    // uses this task's serviceType field.
                    collectUserQueue.removeUser(connectUserDto.getServiceType(), connectUserDto.getUserId());
                }

                key.attach(null);
            }
            channel.close();
            key.cancel();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonicalizes both paths and rejects a name that resolves to the base itself or outside it.
     * Example: base /r/mmsfile/d/s with name "../s2/a" resolves to /r/mmsfile/d/s2/a.
     * Path.startsWith compares whole components, so s2 is not counted as inside s, and the name is
     * rejected.
     */
    private void checkFileName(String basePath, String fileName) throws IOException {
        File baseDir = new File(basePath).getCanonicalFile();
        File target = new File(baseDir, fileName).getCanonicalFile();
        if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Invalid file name : " + fileName);
        }
    }

    /**
     * The size must be a decimal string, or NumberFormatException is thrown. A value equal to the
     * limit passes. For example, with a limit of 1000, "1000" returns 1000 and "1001" throws. A
     * negative value passes here, and ByteBuffer.allocate then throws IllegalArgumentException.
     */
    private int checkFileSize(String fileSize, int limit) throws IOException {
        int size = Integer.parseInt(fileSize);
        if (size > limit) {
            throw new IOException("File size over limit : " + fileSize);
        }
        return size;
    }

    /**
     * Writes to both the console and the logger. saveLog(obj) writes to the logger only.
     */
    private void saveSystemLog(Object obj) {
        saveLog(obj, true);
    }

    private void saveLog(Object obj) {
        saveLog(obj, false);
    }

    private void saveLog(Object obj, boolean isConsoleOutput) {
        if (isConsoleOutput) {
            System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT)) + " {{COLLECT_READ_TASK}} " + obj);
        }

        // A null logger only skips the logger write; the console line is already printed.
        if (logger == null) {
            return;
        }

        logger.log(obj);
    }
}

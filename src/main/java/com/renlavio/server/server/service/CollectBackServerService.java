/*
 * Runs a nonblocking TCP server that accepts client connections, logs users in and queues their
 * SMS deliver requests. initResources opens the selector, binds the listening channel and builds
 * an eight-thread worker pool; doService then loops on execInterest, which hands each ready key to
 * that pool with a task code. Workers either accept a connection, registering it for reads with a
 * ConnectUserDto attachment, or read one packet and answer bind, deliver and link-check commands.
 * Logged-in users sit in a map keyed by user id that all workers share, and releaseResources,
 * which must follow initResources, closes every channel, the selector and the pool.
 */
package com.renlavio.server.server.service;

import com.renlavio.server.cache.dto.MemberDto;
import com.renlavio.server.cache.enums.CacheService;
import com.renlavio.server.cache.service.MemberService;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.enums.QueueTypeWorker;
import com.renlavio.server.server.dto.ConnectUserDto;
import com.renlavio.server.server.dto.HeaderDto;
import com.renlavio.server.server.packet.Bind;
import com.renlavio.server.server.packet.CommonMessage;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.SmsMessage;
import com.renlavio.server.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONObject;

public class CollectBackServerService extends Service {

    /**
     * Built from the port alone, so the server listens on the wildcard address, every local
     * interface.
     */
    private final InetSocketAddress listenAddress;
    private CollectorThreadService threadService;
    /**
     * Shared by the loop thread, which selects on it, and by the worker tasks, which register new
     * channels with it and wake it up.
     */
    private Selector selector;
    private final String serviceType;

    public CollectBackServerService(String serviceName, String serviceType, int port) {
        super(serviceName);
        this.listenAddress = new InetSocketAddress(port);
        this.serviceType = serviceType;
    }

    @Override
    public void checkReady() {
        // Ready only when a queue worker exists for this service type and reports a queue size
        // above zero.
        QueueTypeWorker worker = QueueTypeWorker.find(serviceType);
        if (worker != null && worker.getQueueSize() > 0) {
            IS_READY_YN = true;
        } else {
            IS_READY_YN = false;
        }
    }

    @Override
    public void initResources() {
        try {
            initCollectChannel();
            // The worker pool is fixed at eight threads here rather than sized to the processor
            // count.
            threadService = new CollectorThreadService(8, serviceType, logger);
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    private void initCollectChannel() throws IOException {
        selector = Selector.open();

        ServerSocketChannel serverChannel = ServerSocketChannel.open();
        try {
            // A selector takes only nonblocking channels, so this has to come before register.
            serverChannel.configureBlocking(false);
            serverChannel.socket().bind(listenAddress); // listenAddress is a InetSocketAddress object
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            // Nothing is left open for the next try.
            serverChannel.close();
            selector.close();
            throw e;
        }
    }

    /**
     * The listening socket and every client connection are closed, so the port is free for the
     * next start. Closing the selector then invalidates every key registered with it.
     */
    private void closeCollectChannel() throws IOException {
        // The key set holds the listening channel's key and one key per registered client
        // connection.
        for (SelectionKey key : selector.keys()) {
            key.channel().close();
        }
        selector.close();
    }

    @Override
    public void releaseResources() {
        try {
            closeCollectChannel();
            // The pool is shut down after the channels are closed, so tasks still running are
            // interrupted and queued ones are dropped.
            threadService.close();
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void doService() {
        // Any exception from a round ends the loop and leaves doService unchecked; isRun is
        // checked between rounds.
        while (isRun()) {
            try {
                execInterest();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void execInterest() throws IOException {
        // The one-second timeout lets the loop notice isRun turning false even with no traffic,
        // and a worker's wakeup ends the wait early.
        if (selector.select(1000) == 0) {
            // nothing selected within the timeout
            return;
        }

        Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
        while (keys.hasNext()) {
            SelectionKey key = keys.next();
            // Keys cancelled since selection, such as a connection a worker has just expired, are
            // skipped but still removed below.
            if (key.isValid()) {
                // task codes: 1 = accept, 2 = read, 3 = write
                if (key.isAcceptable()) {
                    saveSystemLog("isAcceptable");
                    threadService.submit(selector, key, 1);
                } else if (key.isReadable()) {
                    saveSystemLog("isReadable");
                    threadService.submit(selector, key, 2);
                } else if (key.isWritable()) {
                    saveSystemLog("isWritable");
                    threadService.submit(selector, key, 3);
                }
            }
            // The selector does not clear its selected set by itself, so without this remove the
            // same key would be handled again in the next round.
            keys.remove();
        }
    }

    @Override
    public JSONObject monitorService() {
        return null;
    }

    /**
     * Runs per-key accept, read and write tasks on a fixed pool and keeps track of the users
     * logged in on this server.
     */
    private static class CollectorThreadService {
        private String serviceType;
        private final int maxCore;
        private final ExecutorService executor;
        /**
         * Read and written by several worker threads at once, hence the concurrent map; an id
         * enters on a successful bind and leaves when its connection expires or the pool closes.
         */
        private final Map<String, ConnectUserDto> connectUserMap = new ConcurrentHashMap<>();
        private final LogUtil logger;

        public CollectorThreadService(String serviceType, LogUtil logger) {
            // Sizes the pool to one thread per available processor.
            this(Runtime.getRuntime().availableProcessors(), serviceType, logger);
        }

        public CollectorThreadService(int maxCore, String serviceType, LogUtil logger) {
            this.maxCore = maxCore;
            this.serviceType = serviceType;
            this.executor = Executors.newFixedThreadPool(maxCore);
            this.logger = logger;
        }

        /**
         * Task codes: 1 = accept, 2 = read, 3 = write. Any other value queues a task that
         * does nothing. The key's interest is off until its task ends, so the selector does not
         * hand the same event to a second task meanwhile.
         */
        public void submit(Selector selector, SelectionKey key, int taskCode) {
            // The interest set is saved before it is cleared, so the task can put back exactly
            // what was registered: OP_ACCEPT for the listening key, OP_READ for a client.
            int ops = key.interestOps();
            key.interestOps(0);
            executor.submit(() -> {
                try {
                    switch (taskCode) {
                        case 1:
                            accept(selector, key);
                            break;
                        case 2:
                            read(selector, key);
                            break;
                        case 3:
                            write(selector, key);
                            break;
                        default:
                            break;
                    }
                } finally {
                    // A task that closed its connection has cancelled the key; skipping the
                    // restore avoids a CancelledKeyException from interestOps.
                    if (key.isValid()) {
                        key.interestOps(ops);
                        // Wakes a select blocked in the loop thread, so the restored interest
                        // counts at once instead of after the one-second timeout.
                        selector.wakeup();
                    }
                }
            });
        }

        /**
         * The new channel is registered for reads with an attachment that holds the connect time
         * and remote address and no user id until a bind succeeds.
         */
        private void accept(Selector selector, SelectionKey key) {
            try {
                ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
                SocketChannel channel = serverChannel.accept();
                channel.configureBlocking(false);
                Socket socket = channel.socket();
                SocketAddress remoteAddr = socket.getRemoteSocketAddress();
                saveSystemLog("accept : " + Thread.currentThread().getName());
                saveSystemLog("Connected to: " + remoteAddr);
                channel.register(selector, SelectionKey.OP_READ,
                        ConnectUserDto.builder()
                                .lastTrafficTime(System.currentTimeMillis())
                                .remoteIP(remoteAddr.toString())
                                .build());
            } catch (Exception e) {
                // The unchecked exception ends the task; submit ignores the Future it lands in,
                // and the finally block in submit still restores the listening key's interest.
                throw new RuntimeException(e);
            }
        }

        /**
         * Handles one readiness event with a single read of at most 256 bytes, and the whole
         * packet is parsed from that one buffer.
         */
        private void read(Selector selector, SelectionKey key) {
            try {
                saveSystemLog("read : " + Thread.currentThread().getName());
                SocketChannel channel = (SocketChannel) key.channel();
                ConnectUserDto userDto = (ConnectUserDto) key.attachment();
                // Starting at -1 makes a failed read count as end of stream, which closes the
                // connection below.
                int size = -1;
                ByteBuffer buffer = ByteBuffer.allocate(256);
                try {
                    size = channel.read(buffer);
                } catch (IOException ignored) {
                }
                // -1 means the peer closed its side; a read of 0 bytes leaves the connection open
                // and does nothing.
                if (size < 0) {
                    expireConnectUser(key);
                } else if (size > 0) {
                    // A command that is not a number makes parseInt throw, and the outer catch
                    // then closes the connection.
                    String command = Header.getCommand(buffer);
                    saveSystemLog("command : " + command);
                    // 1 = bind, 3 = deliver, 7 = link check
                    switch (Integer.parseInt(command)) {
                        case 1:
                            recvBind(channel, buffer, userDto);
                            break;
                        case 3:
                            // Deliver needs a bind that succeeded on this same connection;
                            // otherwise the connection is closed without a reply.
                            if (userDto == null || userDto.getUserId() == null) {
                                expireConnectUser(key);
                            } else {
                                recvDeliver(channel, buffer, userDto);
                            }
                            break;
                        case 7:
                            recvLinkCheck(key);
                            break;
                        // Any other command value closes the connection.
                        default:
                            expireConnectUser(key);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable command or a failed ack leaves the stream unusable.
                expireConnectUser(key);
            }
            System.out.println("read");
        }

        /**
         * Sends one bind ack whatever the outcome: 00 logged in, 60 id already logged in on this
         * server, 20 unknown id or wrong password, 50 id or password missing, 10 parsing or lookup
         * failed. The connection stays open after a failed bind, so the client may try again.
         */
        private void recvBind(SocketChannel channel, ByteBuffer buffer, ConnectUserDto userDto) {
            String resultCode = "00";
            try{
                String id = Bind.getBindId(buffer);
                String pwd = Bind.getBindPwd(buffer);
                saveSystemLog("id : " + id);
                if (id != null && pwd != null) {
                    if (connectUserMap.containsKey(id)) { // is login
                        resultCode = "60";
                    } else {
                        // With no login service available, memberDto stays null and the result
                        // becomes 20.
                        MemberService svc = (MemberService) CacheService.LOGIN_SERVICE.getService();
                        MemberDto memberDto = null;
                        if (svc != null) {
                            memberDto = svc.get(id);
                        }
                        if (memberDto == null || !pwd.equals(memberDto.getAccessKey())) {
                            resultCode = "20";
                        } else {
                            userDto.setUserId(id);
                            userDto.setLogin(true);
                            userDto.setMemberDto(memberDto);
                            // The map holds the same object that is attached to the key, so
                            // expireConnectUser finds the id through the attachment and removes
                            // this entry.
                            connectUserMap.put(id, userDto);
                        }
                    }
                } else {
                    resultCode = "50";
                }
            } catch (Exception e) {
                resultCode = "10";
                e.printStackTrace();
            }
            try {
                saveSystemLog("resultCode : " + resultCode);
                // A failed ack write is only printed; a login made above still stands.
                channel.write(Bind.makeBindAckBuffer(resultCode));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a message from fixed routing values, fields parsed from the packet and send
         * status 0, and queues it on the SMS worker whatever this service's type is. The ack,
         * echoing the message id and status 0, goes out only when that worker exists; otherwise
         * nothing is queued and the client gets no reply. A parsing or write error propagates to
         * read, which closes the connection.
         */
        private void recvDeliver(SocketChannel channel, ByteBuffer buffer, ConnectUserDto userDto) throws IOException {
            BasicMessageDto messageDto = new BasicMessageDto();
            messageDto.setRouterSeq("40");
            messageDto.setServiceType("4");
            messageDto.setUserId(userDto.getUserId());
            messageDto.setRemoteIP(userDto.getRemoteIP());
            messageDto.setSendStatus("0");

            messageDto.setUserMsgID(CommonMessage.getMessageIdForDeliver(buffer));
            messageDto.setUserSender(CommonMessage.getSenderForDeliver(buffer));
            messageDto.setUserReceiver(CommonMessage.getReceiverForDeliver(buffer));
            messageDto.setReserveDt(CommonMessage.getReserveTimeForDeliver(buffer));
            messageDto.setRequestDt(CommonMessage.getRequestTimeForDeliver(buffer));
            messageDto.setUnitCost("10.4");
            messageDto.setUserMessage(SmsMessage.getMessageForDeliver(buffer));

            QueueTypeWorker worker = QueueTypeWorker.find("SMS");
            if(worker != null) {
                worker.pushQueue(messageDto);
                channel.write(SmsMessage.makeDeliverAckBuffer(messageDto.getUserMsgID(), messageDto.getSendStatus()));
            }
        }

        /**
         * Answers with a link-check ack and changes no state.
         */
        private void recvLinkCheck(SelectionKey key) throws IOException {
            SocketChannel channel = (SocketChannel) key.channel();
            channel.write(LinkCheck.makeLinkCheckAckBuffer());
        }

        /**
         * Does nothing for a null or already cancelled key. A bound user is removed from the map
         * and detached before the channel is closed, so the same id can log in again.
         */
        private void expireConnectUser(SelectionKey key) {
            if (key != null && key.isValid()) {
                try {
                    SocketChannel channel = (SocketChannel) key.channel();
                    ConnectUserDto userDto = (ConnectUserDto) key.attachment();
                    if (userDto != null && userDto.getUserId() != null) {
                        connectUserMap.remove(userDto.getUserId());
                        key.attach(null);
                    }
                    channel.close();
                    key.cancel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads up to HEADER_LENGTH bytes; a null channel, a read error or end of stream leaves
         * size at -1 and only sets the error flag, otherwise the version, command and body length
         * are parsed, and a non-numeric field throws NumberFormatException.
         */
        private HeaderDto getHeader(SocketChannel channel) {
            HeaderDto headerDto = HeaderDto.builder().build();
            int size = -1;
            ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH);
            if (channel != null) {
                try {
                    saveSystemLog("Key is valid : ");
                    size = channel.read(buffer);
                } catch (IOException ignored) {
                }
            }
            if (size < 0) { // error
                saveSystemLog("Is Error : ");
                headerDto.setError(true);
            } else {
                saveSystemLog("version : " + Header.getVersion(buffer));
                saveSystemLog("Command : " + Header.getCommand(buffer));
                saveSystemLog("BodyLength : " + Header.getBodyLength(buffer));
                headerDto.setVersion(Header.getVersion(buffer));
                headerDto.setCommand(Integer.parseInt(Header.getCommand(buffer)));
                headerDto.setBodyLength(Integer.parseInt(Header.getBodyLength(buffer)));
            }
            saveSystemLog("READ HEADER : " + size);
            return headerDto;
        }

        private void write(Selector selector, SelectionKey key) {
            System.out.println("write");
        }

        /**
         * Prints to standard output with a timestamp and the service type, then also hands the
         * object to the logger.
         */
        private void saveSystemLog(Object obj) {
            saveLog(obj, true);
        }

        /**
         * Hands the object to the logger only, with no console line.
         */
        private void saveLog(Object obj) {
            saveLog(obj, false);
        }

        private void saveLog(Object obj, boolean isConsoleOutput) {
            if (isConsoleOutput) {
                System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT))
                        + " {{" + serviceType + "}} "
                        + obj);
            }
            // Without a logger, only the console line, if one was asked for, is written.
            if (logger == null) {
                return;
            }
            // 로컬 파일에 저장
            logger.log(obj);
        }

        /**
         * shutdownNow interrupts running tasks and returns the queued ones that never started;
         * clearing the map lets every id bind again after a restart.
         */
        public void close() {
            List<Runnable> unfinishedTasks = executor.shutdownNow();
            connectUserMap.clear();
            if (!unfinishedTasks.isEmpty()) {
                saveSystemLog("Not all tasks finished before calling close: " + unfinishedTasks.size());
            }
        }

        public String getServiceType() {
            return serviceType;
        }

        public int getMaxCore() {
            return maxCore;
        }
    }
}

/*
 * Runs a nonblocking TCP server that accepts client connections on the selector thread and hands
 * each readable connection to a CollectReadTask on a worker pool sized by the READ_MAX_CORE
 * property. Each selection round waits for all of its read tasks before the next select, and only
 * logs what they return. Logged-in users are tracked in the shared CollectUserQueue under this
 * service type, and expiring a connection removes its user there. initResources must run before
 * doService, and releaseResources closes every connection, the selector and the pool.
 */
package com.renlavio.server.server.service;

import com.renlavio.server.queue.enums.QueueTypeWorker;
import com.renlavio.server.server.dto.ConnectUserDto;
import com.renlavio.server.server.queue.CollectUserQueue;
import com.renlavio.server.server.task.CollectReadTask;
import com.renlavio.server.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONObject;

public class CollectServerService extends Service {
    private final InetSocketAddress listenAddress;
    private CollectThreadService threadService;
    /**
     * The shared instance from getInstance; removals name this service type as well as the user
     * id.
     */
    private CollectUserQueue collectUserQueue;
    private Selector selector;
    private final String serviceType;
    private int readMaxCore;

    public CollectServerService(String serviceName, String serviceType, int port) {
        super(serviceName);
        this.collectUserQueue = CollectUserQueue.getInstance();
        // A value that is not a number after trimming makes the constructor fail with
        // NumberFormatException.
        this.readMaxCore = Integer.parseInt(getProp("READ_MAX_CORE").trim());
        this.listenAddress = new InetSocketAddress(port);
        this.serviceType = serviceType;
    }

    @Override
    public void checkReady() {
        QueueTypeWorker worker = QueueTypeWorker.find(serviceType);
        if (worker != null && worker.getQueueSize() > 0) {
           IS_READY_YN = true;
        } else {
            IS_READY_YN = false;
        }
        saveSystemLog("CollectServerService ready : " + IS_READY_YN);
    }

    @Override
    public void initResources() {
        try {
            initCollectChannel();
            // The read pool gets READ_MAX_CORE threads.
            threadService = new CollectThreadService(readMaxCore, serviceType, logger);
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    private void initCollectChannel() throws IOException {
        selector = Selector.open();

        ServerSocketChannel serverChannel = ServerSocketChannel.open();
        try {
            serverChannel.configureBlocking(false);
            serverChannel.socket().bind(listenAddress); // listenAddress is a InetSocketAddress object
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            // A failed bind, such as a port in use, leaves nothing open for the next try.
            serverChannel.close();
            selector.close();
            throw e;
        }
    }

    private void closeCollectChannel() throws IOException {
        // The listening socket and every client connection are closed and their users removed,
        // so the port and the ids are free for the next start. Closing the selector then
        // invalidates every key registered with it.
        for (SelectionKey key : selector.keys()) {
            if (key.channel() instanceof SocketChannel) expireConnectUser(key);
            else key.channel().close();
        }
        selector.close();
    }

    @Override
    public void releaseResources() {
        try {
            closeCollectChannel();
            threadService.close();
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void doService() {
        while (isRun()) {
            try {
                execInterest();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void execInterest() throws IOException {
        // The one-second timeout lets the loop notice isRun turning false even without traffic.
        if (selector.select(1000) == 0) {
            // nothing selected within the timeout
            return;
        }

        Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
        List<Future<ConnectUserDto>> list = new ArrayList<>();
        while (keys.hasNext()) {
            SelectionKey key = keys.next();
            // Removing the key first keeps it out of the next round even when handling it throws.
            keys.remove();
            if(key.isValid()) {
                if (key.isAcceptable()) {
                    saveSystemLog("isAcceptable");
                    // Accepting on this thread registers the new channel while no select is in
                    // progress, so register does not have to wait on the selector.
                    accept(selector, key);
                } else if (key.isReadable()) {
                    saveSystemLog("isReadable");
                    // Interest is not cleared for a read; the wait below keeps the same key from
                    // reaching a second task in a later round while this one still runs.
                    Future<ConnectUserDto> future = threadService.submit(new CollectReadTask(selector, key, serviceType, logger));
                    list.add(future);
                }
            } else {
                expireConnectUser(key);
            }
        }
        // The loop blocks until every read task of this round ends, so one slow read holds back
        // accepts and reads for all clients. A task that failed, or an interrupted wait, leaves
        // null, and then only the Future itself is logged.
        for (Future<ConnectUserDto> future : list) {
            ConnectUserDto connectUserDto = null;
            try {
                connectUserDto = future.get();
            } catch (InterruptedException | ExecutionException e) {
            }
            if (connectUserDto == null) {
                saveSystemLog("Future : " + future);
            } else {
                saveSystemLog("Future : " + connectUserDto.toString());
            }
        }
    }

    /**
     * Registers the new connection for reads with an attachment holding the service type, connect
     * time and remote address; the attachment has no user id yet.
     */
    private void accept(Selector selector, SelectionKey key) {
        try {
            ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
            SocketChannel channel = serverChannel.accept();
            channel.configureBlocking(false);
            Socket socket = channel.socket();
            SocketAddress remoteAddr = socket.getRemoteSocketAddress();
            saveSystemLog("Connected to: " + remoteAddr);
            channel.register(selector, SelectionKey.OP_READ,
                    ConnectUserDto.builder()
                            .serviceType(serviceType)
                            .lastTrafficTime(System.currentTimeMillis())
                            .remoteIP(remoteAddr.toString())
                            .build());
        } catch (Exception e) {
            // Any failure, including a null from accept, reaches execInterest as an unchecked
            // exception and ends doService.
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing for a null or cancelled key. A bound user is removed from CollectUserQueue and
     * detached, then the channel is closed and the key cancelled.
     */
    private void expireConnectUser(SelectionKey key) {
        if (key != null && key.isValid()) {
            try {
                SocketChannel channel = (SocketChannel) key.channel();
                ConnectUserDto userDto = (ConnectUserDto) key.attachment();
                if (userDto != null && userDto.getUserId() != null) {
                    collectUserQueue.removeUser(serviceType, userDto.getUserId());
                    key.attach(null);
                }
                channel.close();
                key.cancel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject monitorService() {
        return null;
    }

    /**
     * Only runs CollectReadTask instances on a fixed pool; within this class the user map is
     * touched by close alone.
     */
    private static class CollectThreadService {
        private String serviceType;
        private final int maxCore;
        private final ExecutorService executor;
        private final Map<String, ConnectUserDto> connectUserMap = new ConcurrentHashMap<>();
        private final LogUtil logger;

        public CollectThreadService(String serviceType, LogUtil logger) {
            // Sizes the pool to one thread per available processor.
            this(Runtime.getRuntime().availableProcessors(), serviceType, logger);
        }

        public CollectThreadService(int maxCore, String serviceType, LogUtil logger) {
            this.maxCore = maxCore;
            this.serviceType = serviceType;
            this.executor = Executors.newFixedThreadPool(maxCore);
            this.logger = logger;
        }

        /**
         * Returns the Future that execInterest waits on for the task's ConnectUserDto.
         */
        public Future<ConnectUserDto> submit(CollectReadTask collectReadTask) {
            return executor.submit(collectReadTask);
        }

        private void saveSystemLog(Object obj) {
            saveLog(obj, true);
        }

        private void saveLog(Object obj) {
            saveLog(obj, false);
        }

        /**
         * Prints with a timestamp and the service type when asked, then hands the object to the
         * logger if there is one.
         */
        private void saveLog(Object obj, boolean isConsoleOutput) {
            if (isConsoleOutput) {
                System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT))
                        + " {{" + serviceType + "}} "
                        + obj);
            }
            if (logger == null) {
                return;
            }
            // 로컬 파일에 저장
            logger.log(obj);
        }

        /**
         * shutdownNow interrupts running read tasks and returns those never started, whose count
         * is logged.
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

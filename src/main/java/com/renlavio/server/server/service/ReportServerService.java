/*
 * Accepts report clients and delivers queued reports to them. initResources opens the selector and
 * the listening channel, then the read pool. releaseResources closes the connections, then the
 * selector, then the pool. Each doService pass first runs execInterest, which accepts new sockets
 * and waits for that pass's ReportReadTask reads. It then runs checkInterest, which acts on each
 * connection's ReportUserDto attachment. A user with a userId is removed from the shared
 * ReportUserQueue when its connection is closed.
 */
package com.renlavio.server.server.service;

import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.server.dto.ReportDto;
import com.renlavio.server.server.dto.ReportUserDto;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.LinkCheck;
import com.renlavio.server.server.packet.Packet;
import com.renlavio.server.server.packet.Report;
import com.renlavio.server.server.queue.ReportUserQueue;
import com.renlavio.server.server.task.ReportReadTask;
import com.renlavio.server.util.LogUtil;

import java.io.File;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONObject;

/**
 * Non-blocking report server on one selector. Reads run in a pool of READ_MAX_CORE threads. Each
 * pass also walks every registered connection to close it, send a link check, or push one pending
 * report.
 */
public class ReportServerService extends Service {
    private final InetSocketAddress listenAddress;
    private ReadThreadService threadService;
    private final ReportUserQueue reportUserQueue = ReportUserQueue.getInstance();
    private Selector selector;
    /**
     * Parsed at construction from this service's section. A missing or non-integer READ_MAX_CORE
     * makes the constructor throw.
     */
    private int readMaxCore = Integer.parseInt(getProp("READ_MAX_CORE").trim());
    private int queueMaxCore = Integer.parseInt(getProp("QUEUE_MAX_CORE").trim());

    public ReportServerService(String serviceName, int port) {
        super(serviceName);
        this.listenAddress = new InetSocketAddress(port);
    }

    @Override
    public void checkReady() {
        IS_READY_YN = true;
    }

    @Override
    public void initResources() {
        try {
            // The channel opens before the pool, so a bind failure throws before any read threads
            // are created.
            initReportChannel();
            threadService = new ReadThreadService(readMaxCore, logger);
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    private void initReportChannel() throws IOException {
        this.selector = Selector.open();

        ServerSocketChannel serverChannel = ServerSocketChannel.open();
        try {
            serverChannel.configureBlocking(false);
            serverChannel.socket().bind(listenAddress);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            // A failed bind, such as a port in use, leaves nothing open for the next try.
            serverChannel.close();
            this.selector.close();
            throw e;
        }
    }

    private void closeReportChannel() throws IOException {
        // As in CollectServerService: free the port, the connections and their users first.
        for (SelectionKey key : this.selector.keys()) {
            // Client keys go through expireConnectUser so their users leave the queue. The
            // listening key has no user, so its channel is closed directly.
            if (key.channel() instanceof SocketChannel) expireConnectUser(key);
            else key.channel().close();
        }
        this.selector.close();
    }

    @Override
    public void releaseResources() {
        try {
            closeReportChannel();
            threadService.close();
        } catch (IOException e) {
            saveSystemLog(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void doService() {
        while(isRun()) {
            try {
                execInterest();
                checkInterest();
            } catch (Exception e) {
                // Errors are only logged, so one failed pass does not stop the loop. Only isRun
                // turning false ends it.
                saveSystemLog(e.toString());
            }
        }
    }

    private void checkInterest() throws IOException, InterruptedException {
        // Walks every registered key, not just the selected ones, so link checks and report pushes
        // happen on each pass even when no traffic arrives.
        Iterator<SelectionKey> keys = this.selector.keys().iterator();
        while(keys.hasNext()) {
            SelectionKey key = keys.next();
            if(key.isValid()) {
                ReportUserDto reportUserDto = (ReportUserDto) key.attachment();
                // The listening key carries no attachment and is skipped here, as are keys whose
                // user was already detached.
                if(reportUserDto == null) continue;
                SocketChannel channel = (SocketChannel)key.channel();
                // When isAlive() returns 1, the user is dropped from the queue and the channel and
                // socket are closed. The attachment is cleared before the key is cancelled.
                if(reportUserDto.isAlive() == 1) {
                    if(reportUserDto.getUserId() != null) reportUserQueue.removeUser(reportUserDto.getUserId());
                    Socket socket = channel.socket();
                    channel.close();
                    socket.close();
                    key.attach(null);
                    key.cancel();
                } else if(reportUserDto.isAlive() == 2) {
                    // When isAlive() returns 2, a link-check packet is written. Any other value
                    // falls through to report delivery.
                    channel.write(LinkCheck.makeLinkCheckBuffer());
                } else {
                    // Users that are not logged in have nothing pushed to them.
                    if(!reportUserDto.isLogin()) continue;
                    ReportQueue reportQueue = reportUserDto.getReportQueue();
                    try {
                        // At most one report is popped and written per user per pass.
                        ReportDto reportDto = reportQueue.popReportFromQueue();
                        if(reportDto == null) {
                            saveSystemLog("reportQueue.popReportFromQueue() : " + "null");
                            continue;
                        }
                        saveSystemLog("reportQueue.popReportFromQueue() : " + reportDto.toString());
                        // Sized for exactly one header plus one report body. The body length is
                        // passed to the header as well.
                        ByteBuffer reportBuffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Report.REPORT_BODY_LENGTH);
                        Packet.setDefaultByte(reportBuffer);
                        Header.putHeader(reportBuffer, Header.COMMAND_REPORT, Report.REPORT_BODY_LENGTH);
                        Report.putReport(reportBuffer, reportDto);
                        channel.write(reportBuffer);
                    } catch (Exception e) {
                        // A failure here skips only this user, and the walk continues with the
                        // next key.
                        e.printStackTrace();
                    }
                }
            } else {
                expireConnectUser(key);
            }
        }
    }

    private void execInterest() throws IOException {
        // Waits up to 1 second. With no ready keys, the pass goes straight on to checkInterest.
        if(this.selector.select(1000L) == 0) return;
        Iterator<SelectionKey> keys = this.selector.selectedKeys().iterator();
        List<Future<ReportUserDto>> list = new ArrayList<>();
        while(keys.hasNext()) {
            SelectionKey key = keys.next();
            // Removed from the selected set now, or a later select would leave it there and it
            // would be handled again.
            keys.remove();
            if(key.isValid()) {
                if(key.isAcceptable()) {
                    saveSystemLog("isAcceptable");
                    // Accepts run on this thread; only reads go to the pool.
                    accept(this.selector, key);
                } else if(key.isReadable()) {
                    saveSystemLog("isReadable");
                    // ReportReadTask receives the selector and the key, and its result is a
                    // ReportUserDto.
                    Future<ReportUserDto> future = threadService.submit(new ReportReadTask(selector, key, logger));
                    list.add(future);
                }
            } else {
                expireConnectUser(key);
            }
        }
        // Waits for each read submitted in this pass before checkInterest runs. A task failure or
        // an interrupt leaves the result null, and then the Future itself is logged.
        for(Future<ReportUserDto> future : list) {
            ReportUserDto reportUserDto = null;
            try {
            reportUserDto = future.get();} catch(InterruptedException | ExecutionException ignore) {
            }
            if(reportUserDto == null) saveSystemLog("Future : " + future);
            else saveSystemLog("Future : " + reportUserDto.toString());
        }
    }

    private void accept(Selector selector, SelectionKey key) {
        try {
            ServerSocketChannel serverChannel = (ServerSocketChannel)key.channel();
            SocketChannel channel = serverChannel.accept();
            channel.configureBlocking(false);
            Socket socket = channel.socket();
            SocketAddress remoteAddr = socket.getRemoteSocketAddress();
            saveSystemLog("Connected to: " + remoteAddr);
            // Registered for reads only. The attachment is a new ReportUserDto holding the accept
            // time, the peer address and a queue path made of ROOTPATH plus this service's
            // QUEUE_PATH.
            channel.register(selector, SelectionKey.OP_READ, ReportUserDto.builder()
                    .lastTrafficTime(System.currentTimeMillis())
                    .remoteIP(remoteAddr.toString())
                    .queuePath(System.getProperty("ROOTPATH") + File.separator + getProp("QUEUE_PATH"))
                    .build());
        } catch (Exception e) {
            // Wrapped and rethrown, so the rest of this execInterest pass is skipped. Keys not yet
            // reached stay in the selected set for the next pass, and doService logs the error.
            throw new RuntimeException(e);
        }
    }

    private void expireConnectUser(SelectionKey key) {
        // Null keys and keys that are already invalid are left as they are.
        if(key == null || !key.isValid()) return;
        try {
            SocketChannel channel = (SocketChannel)key.channel();
            ReportUserDto userDto = (ReportUserDto) key.attachment();
            // The queue entry is removed and the attachment cleared only when a userId is set. A
            // connection without one is just closed.
            if(userDto != null && userDto.getUserId() != null) {
                reportUserQueue.removeUser(userDto.getUserId());
                key.attach(null);
            }
            channel.close();
            key.cancel();
        } catch (IOException e) {
            // Close failures are printed, not rethrown, so callers keep walking their keys.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject monitorService() {
        return null;
    }

    private static class ReadThreadService {
        private final int maxCore;
        private final ExecutorService executor;
        private ReportUserQueue reportUserQueue = ReportUserQueue.getInstance();
        private final LogUtil logger;

        public ReadThreadService(LogUtil logger) {
            this(Runtime.getRuntime().availableProcessors(), logger);
        }

        public ReadThreadService(int maxCore, LogUtil logger) {
            this.maxCore = maxCore;
            // Sized by READ_MAX_CORE. Reads beyond that many wait in the pool queue, and
            // execInterest still waits for all of them.
            this.executor = Executors.newFixedThreadPool(maxCore);
            this.logger = logger;
        }

        public Future<ReportUserDto> submit(ReportReadTask reportReadTask) {
            return executor.submit(reportReadTask);
        }

        private void saveSystemLog(Object obj) {
            saveLog(obj, true);

        }

        private void saveLog(Object obj) {
            saveLog(obj, false);
        }

        private void saveLog(Object obj, boolean isConsoleOutput) {
            if(isConsoleOutput) {
                System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT))
                        + " {{ReporterThreadService}} " + obj);
            }
            if(logger == null) return;
            logger.log(obj);
        }

        public void close() {
            // shutdownNow interrupts reads in progress, and the number of reads that never started
            // is logged.
            List<Runnable> unfinishedTasks = executor.shutdownNow();
            if(!unfinishedTasks.isEmpty()) {
                saveSystemLog("Not all tasks finished before calling close: " + unfinishedTasks.size());
            }
        }

        public int getMaxCore() {
            return maxCore;
        }
    }
}

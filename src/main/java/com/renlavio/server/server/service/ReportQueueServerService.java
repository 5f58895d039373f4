/*
 * Dispatches pending report users to a worker pool. Each pass of doService, about every 100 ms,
 * reads the users held in the shared ReportUserQueue singleton and submits one ReportQueueTask per
 * user to a fixed thread pool sized by QUEUE_MAX_CORE. The pool is built in initResources and shut
 * down in releaseResources. doService therefore relies on initResources having run first, which
 * Service.run provides.
 */
package com.renlavio.server.server.service;

import com.renlavio.server.server.dto.ReportUserDto;
import com.renlavio.server.server.queue.ReportUserQueue;
import com.renlavio.server.server.task.ReportQueueTask;
import com.renlavio.server.util.LogUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONObject;

public class ReportQueueServerService extends Service {
    private final ReportUserQueue reportUserQueue;
    private QueueThreadService threadService;
    /**
     * Field initializers run after super(serviceName), so getProp already reads this service's own
     * section. A missing key fails with NullPointerException on trim and a non-integer value fails
     * with NumberFormatException, both thrown out of the constructor.
     */
    private int queueMaxCore = Integer.parseInt(getProp("QUEUE_MAX_CORE").trim());

    public ReportQueueServerService(String serviceName) {
        super(serviceName);
        this.reportUserQueue = ReportUserQueue.getInstance();
    }

    @Override
    public void checkReady() {
        IS_READY_YN = true;
    }

    @Override
    public void initResources() {
        threadService = new QueueThreadService(queueMaxCore, logger);
    }

    @Override
    public void releaseResources() {
        threadService.close();
    }

    @Override
    public void doService() {
        while(isRun()) {
            try {
                // Any failure leaves doService. Service.run then releases resources, logs the
                // error and retries after 3 seconds.
                doQueueService();
                Thread.sleep(100L);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void doQueueService() {
        List<ReportUserDto> reportUserList = reportUserQueue.getUsers();
        // A null list and an empty list both mean there is nothing to submit on this pass.
        if(reportUserList == null || reportUserList.size() == 0) return;

        for (ReportUserDto reportUserDto : reportUserList) {
            threadService.execute(new ReportQueueTask(reportUserDto, logger));
        }
    }

    @Override
    public JSONObject monitorService() {
        return null;
    }

    private static class QueueThreadService {
        private final int maxCore;
        private final ExecutorService executor;
        private final LogUtil logger;

        public QueueThreadService(LogUtil logger) {
            this(Runtime.getRuntime().availableProcessors(), logger);
        }

        public QueueThreadService(int maxCore, LogUtil logger) {
            this.maxCore = maxCore;
            // newFixedThreadPool rejects a maxCore below 1 with IllegalArgumentException. Tasks
            // beyond maxCore wait in the pool's queue.
            this.executor = Executors.newFixedThreadPool(maxCore);
            this.logger = logger;
        }

        public void execute(ReportQueueTask runnable) {
            executor.execute(runnable);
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
                        + " {{QueueThreadService}} " + obj);
            }
            if(this.logger == null) return;
            this.logger.log(obj);
        }

        public void close() {
            // shutdownNow interrupts running tasks and returns the ones that never started. Only
            // that count is logged.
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

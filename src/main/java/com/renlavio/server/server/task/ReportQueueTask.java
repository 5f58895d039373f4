/*
 * Moves one user's pending reports from the report cache service into that user's open
 * ReportQueue, then deletes exactly those reports in one bulk call. Nothing is done when the user
 * or id is null, the queue is missing or closed, or no reports are pending. The delete request
 * carries the user id and the pushed message IDs joined by commas.
 */
package com.renlavio.server.server.task;

import com.renlavio.server.cache.enums.CacheService;
import com.renlavio.server.cache.service.ReportService;
import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.server.dto.ReportDto;
import com.renlavio.server.server.dto.ReportUserDto;
import com.renlavio.server.util.LogUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportQueueTask implements Runnable {

    public static final SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss]");
    public static final String LOG_DATE_FORMAT = "[MM-dd HH:mm:ss]";
    private ReportUserDto reportUserDto;
    private final LogUtil logger;

    public ReportQueueTask(ReportUserDto reportUserDto, LogUtil logger) {
        this.reportUserDto = reportUserDto;
        this.logger = logger;
    }

    @Override
    public void run() {
        if (reportUserDto == null || reportUserDto.getUserId() == null) {
            return;
        }

        if (reportUserDto.getReportQueue() == null || !reportUserDto.getReportQueue().isOpen()) {
            return;
        }

        ReportQueue reportQueue = reportUserDto.getReportQueue();
        // Precondition: a report service is registered, since its result is used without a null
        // check.
        ReportService reportService = (ReportService) CacheService.REPORT_SERVICE.getService();

        List<ReportDto> list = reportService.getReportListForUser(reportUserDto.getUserId());

        if (list == null || list.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        // The IDs are collected in push order, so reports with IDs 7 and 9 give "7,9".
        for (ReportDto dto : list) {
            try {
                if (builder.isEmpty()) {
                    builder.append(dto.getMsgId());
                } else {
                    builder.append(",").append(dto.getMsgId());
                }
                saveSystemLog("reportDto : " + dto.toString());
                reportQueue.pushReportToQueue(dto);
            } catch (Exception e) {
                // A push failure is rethrown, which ends the loop before the delete. Reports
                // already pushed stay in the cache.
                throw new RuntimeException(e);
            }
        }

        Map<String, String> reqMap = new HashMap<>();

        reqMap.put("userId", reportUserDto.getUserId());
        reqMap.put("msgId", builder.toString());

        // Runs only after every report in the list has been pushed.
        reportService.deleteBulkReport(reqMap);
    }

    private void saveSystemLog(Object obj) {
        saveLog(obj, true);
    }

    private void saveLog(Object obj) {
        saveLog(obj, false);
    }

    /**
     * Prints a timestamped, tagged line to the console when asked, then writes to the logger if
     * one was given.
     */
    private void saveLog(Object obj, boolean isConsoleOutput) {
        if (isConsoleOutput) {
            System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT)) + " {{REPORT_QUEUE_TASK}} " + obj);
        }

        if (logger == null) {
            return;
        }

        logger.log(obj);
    }
}

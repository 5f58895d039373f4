/*
 * Starts the server's runtime pieces from ServerConfig's reloadable properties while Spring builds
 * this configuration's beans. One bean publishes system properties and calls
 * PropertyLoader.load(). Five beans start a QueueServerService for each configured name of SMS,
 * LMS, MMS, KAT and KFT. Six beans start the collector and report servers on configured ports, and
 * one starts the report queue server. All of this work runs inside the @Bean methods themselves.
 * Each returned CommandLineRunner only prints a line after startup. Any failure is rethrown as a
 * RuntimeException, which stops context creation.
 */
package com.renlavio.server.config;

import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.queue.pool.KakaoAlarmReadQueue;
import com.renlavio.server.queue.pool.KakaoAlarmWriteQueue;
import com.renlavio.server.queue.pool.KakaoFriendReadQueue;
import com.renlavio.server.queue.pool.KakaoFriendWriteQueue;
import com.renlavio.server.queue.pool.LmsReadQueue;
import com.renlavio.server.queue.pool.LmsWriteQueue;
import com.renlavio.server.queue.pool.MmsReadQueue;
import com.renlavio.server.queue.pool.MmsWriteQueue;
import com.renlavio.server.queue.pool.SmsReadQueue;
import com.renlavio.server.queue.pool.SmsWriteQueue;
import com.renlavio.server.server.service.CollectServerService;
import com.renlavio.server.server.service.PropertyLoader;
import com.renlavio.server.server.service.QueueServerService;
import com.renlavio.server.server.service.ReportQueueServerService;
import com.renlavio.server.server.service.ReportServerService;
import com.renlavio.server.util.ServiceUtil;

import lombok.RequiredArgsConstructor;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
@RequiredArgsConstructor
public class RunnerConfiguration {
    private static final Logger log = LoggerFactory.getLogger(RunnerConfiguration.class);

    /**
     * Every key below is read through this object, which re-reads the current properties file on
     * each call. The values are therefore those present when each bean is created.
     */
    private final ServerConfig serverConfig;

    @Bean
    @Order(value = 1)
    public CommandLineRunner getRunnerBeanForProperty() {
        // Both paths come from the Spring settings agent.server-property-file and agent.root-path
        // and are set as JVM system properties ahead of the PropertyLoader.load() call.
        System.setProperty("PROPS", serverConfig.getServerProperyFile());
        System.setProperty("ROOTPATH", serverConfig.getServerRootPath());

        PropertyLoader.load();

        try {
            // test.list is split on commas, so a value of "a,b" prints "List : a" then "List : b".
            // A missing key yields null, and nothing is printed.
            String[] array = serverConfig.getStringArray("test.list");
            if (array != null && array.length > 0) {
                for (String s : array) {
                    System.out.println("List : " + s);
                }
            }
        }
        catch (ConfigurationException e) {
            // A ConfigurationException from reading the file aborts creation of this bean, and
            // with it application startup.
            throw new RuntimeException(e);
        }

        // The runner does no setup work; it only echoes the properties file path once Spring Boot
        // has started.
        return args -> {
            System.out.println("Runner Bean #1 : " + serverConfig.getServerProperyFile());
        };
    }

    @Bean
    @Order(value = 2)
    public CommandLineRunner getRunnerBeanForSmsQueue() {
        try {
            // SMS.SERVICE_LIST is split on commas before ServiceUtil.getServiceNames sees it. A
            // value of "A,B" arrives there as ["A", "B"], and each name that comes back gets its
            // own queue pair and service.
            String [] svcArray = ServiceUtil.getServiceNames(serverConfig.getStringArray("SMS.SERVICE_LIST"));

            // A null or empty name list starts no SMS service and only logs.
            if (svcArray != null && svcArray.length != 0 ) {
                // A single duplicate rejects the whole list: no SMS service starts, yet startup
                // continues.
                if (ServiceUtil.isDuplicate(svcArray)) {
                    log.info("SMS service list is duplicated");
                }
                else {
                    for (String svc : svcArray) {
                        log.info("SERVICE CREATE : {}", svc);

                        // Every SMS service shares the SMS.QUEUE_PATH value, which is re-read on
                        // each pass, and is told apart by queueName.
                        QueueInfo queueInfo = QueueInfo.builder()
                                .queueName(svc)
                                .serviceType("SMS")
                                .queuePath(serverConfig.getString("SMS.QUEUE_PATH"))
                                .build();

                        // Both queues are built from the same QueueInfo, so they share one name,
                        // type and path, and are handed together to one QueueServerService.
                        SmsWriteQueue smsWriteQueue = new SmsWriteQueue(queueInfo);
                        SmsReadQueue smsReadQueue = new SmsReadQueue(queueInfo);

                        QueueServerService queueServerService = new QueueServerService(svc, smsWriteQueue, smsReadQueue);
                        // The service is started here, while the bean is being created, not when
                        // the returned runner executes.
                        queueServerService.start();
                    }
                }
            }
            else {
                log.info("SMS service list is empty");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean #2");
        };
    }

    /**
     * Follows the SMS flow with the LMS.SERVICE_LIST and LMS.QUEUE_PATH keys and pairs
     * LmsWriteQueue with LmsReadQueue under serviceType "LMS".
     */
    @Bean
    @Order(value = 2)
    public CommandLineRunner getRunnerBeanForLmsQueue() {
        try {
            String [] svcArray = ServiceUtil.getServiceNames(serverConfig.getStringArray("LMS.SERVICE_LIST"));

            if (svcArray != null && svcArray.length != 0 ) {
                // A duplicated LMS list skips only the LMS services; the other types are checked
                // separately in their own beans.
                if (ServiceUtil.isDuplicate(svcArray)) {
                    log.info("LMS service list is duplicated");
                }
                else {
                    for (String svc : svcArray) {
                        log.info("SERVICE CREATE : {}", svc);

                        QueueInfo queueInfo = QueueInfo.builder()
                                .queueName(svc)
                                .serviceType("LMS")
                                .queuePath(serverConfig.getString("LMS.QUEUE_PATH"))
                                .build();

                        LmsWriteQueue lmsWriteQueue = new LmsWriteQueue(queueInfo);
                        LmsReadQueue lmsReadQueue = new LmsReadQueue(queueInfo);

                        QueueServerService queueServerService = new QueueServerService(svc, lmsWriteQueue, lmsReadQueue);
                        queueServerService.start();
                    }
                }
            }
            else {
                log.info("LMS service list is empty");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean #2");
        };
    }

    /**
     * Follows the same flow for MMS: it reads MMS.SERVICE_LIST and MMS.QUEUE_PATH and pairs
     * MmsWriteQueue with MmsReadQueue.
     */
    @Bean
    @Order(value = 2)
    public CommandLineRunner getRunnerBeanForMmsQueue() {
        try {
            String [] svcArray = ServiceUtil.getServiceNames(serverConfig.getStringArray("MMS.SERVICE_LIST"));

            // With no MMS names configured, nothing starts and the bean still returns its runner.
            if (svcArray != null && svcArray.length != 0 ) {
                if (ServiceUtil.isDuplicate(svcArray)) {
                    log.info("MMS service list is duplicated");
                }
                else {
                    for (String svc : svcArray) {
                        log.info("SERVICE CREATE : {}", svc);

                        QueueInfo queueInfo = QueueInfo.builder()
                                .queueName(svc)
                                .serviceType("MMS")
                                .queuePath(serverConfig.getString("MMS.QUEUE_PATH"))
                                .build();

                        MmsWriteQueue mmsWriteQueue = new MmsWriteQueue(queueInfo);
                        MmsReadQueue mmsReadQueue = new MmsReadQueue(queueInfo);

                        QueueServerService queueServerService = new QueueServerService(svc, mmsWriteQueue, mmsReadQueue);
                        queueServerService.start();
                    }
                }
            }
            else {
                log.info("MMS service list is empty");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean #2");
        };
    }

    /**
     * KAT names pair KakaoAlarmWriteQueue with KakaoAlarmReadQueue under serviceType "KAT", using
     * the KAT.* keys.
     */
    @Bean
    @Order(value = 2)
    public CommandLineRunner getRunnerBeanForKatQueue() {
        try {
            String [] svcArray = ServiceUtil.getServiceNames(serverConfig.getStringArray("KAT.SERVICE_LIST"));

            if (svcArray != null && svcArray.length != 0 ) {
                if (ServiceUtil.isDuplicate(svcArray)) {
                    log.info("KAT service list is duplicated");
                }
                else {
                    for (String svc : svcArray) {
                        log.info("SERVICE CREATE : {}", svc);

                        // serviceType is the literal "KAT" here, while queueName comes from the
                        // list, so one path value can serve several KAT services.
                        QueueInfo queueInfo = QueueInfo.builder()
                                .queueName(svc)
                                .serviceType("KAT")
                                .queuePath(serverConfig.getString("KAT.QUEUE_PATH"))
                                .build();

                        KakaoAlarmWriteQueue katWriteQueue = new KakaoAlarmWriteQueue(queueInfo);
                        KakaoAlarmReadQueue katReadQueue = new KakaoAlarmReadQueue(queueInfo);

                        QueueServerService queueServerService = new QueueServerService(svc, katWriteQueue, katReadQueue);
                        queueServerService.start();
                    }
                }
            }
            else {
                log.info("KAT service list is empty");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean #2");
        };
    }

    /**
     * KFT names pair KakaoFriendWriteQueue with KakaoFriendReadQueue under serviceType "KFT",
     * using the KFT.* keys.
     */
    @Bean
    @Order(value = 2)
    public CommandLineRunner getRunnerBeanForKftQueue() {
        try {
            String [] svcArray = ServiceUtil.getServiceNames(serverConfig.getStringArray("KFT.SERVICE_LIST"));

            if (svcArray != null && svcArray.length != 0 ) {
                if (ServiceUtil.isDuplicate(svcArray)) {
                    log.info("KFT service list is duplicated");
                }
                else {
                    for (String svc : svcArray) {
                        log.info("SERVICE CREATE : {}", svc);

                        QueueInfo queueInfo = QueueInfo.builder()
                                .queueName(svc)
                                .serviceType("KFT")
                                .queuePath(serverConfig.getString("KFT.QUEUE_PATH"))
                                .build();

                        KakaoFriendWriteQueue kftWriteQueue = new KakaoFriendWriteQueue(queueInfo);
                        KakaoFriendReadQueue kftReadQueue = new KakaoFriendReadQueue(queueInfo);

                        // One QueueServerService is created and started per KFT name, and none of
                        // them is kept in a field here.
                        QueueServerService queueServerService = new QueueServerService(svc, kftWriteQueue, kftReadQueue);
                        queueServerService.start();
                    }
                }
            }
            else {
                log.info("KFT service list is empty");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean #2");
        };
    }

    /**
     * Starts one CollectServerService named SMS_COLLECTOR. The serviceName string is also the key
     * prefix, so its type and port come from SMS_COLLECTOR.SERVICE_TYPE and
     * SMS_COLLECTOR.SERVICE_PORT.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForSmsCollector() {
        try {
            String serviceName = "SMS_COLLECTOR";
            // getString returns null when SERVICE_TYPE is missing, and that null is passed to the
            // service unchanged.
            String serviceType = serverConfig.getString(serviceName + ".SERVICE_TYPE");
            // getInt falls back to 3 when the key is missing, so an absent
            // SMS_COLLECTOR.SERVICE_PORT gives port 3 rather than an error. A value that cannot be
            // read as an integer throws and aborts startup.
            int port=serverConfig.getInt(serviceName + ".SERVICE_PORT");
            CollectServerService collectServerService = new CollectServerService(serviceName, serviceType, port);

            collectServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean SmsCollector #3");
        };
    }

    /**
     * Same shape as the SMS collector with the LMS_COLLECTOR prefix. Renaming serviceName changes
     * which keys are read.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForLmsCollector() {
        try {
            String serviceName = "LMS_COLLECTOR";
            String serviceType = serverConfig.getString(serviceName + ".SERVICE_TYPE");
            int port=serverConfig.getInt(serviceName + ".SERVICE_PORT");
            CollectServerService collectServerService = new CollectServerService(serviceName, serviceType, port);

            collectServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean SmsCollector #3");
        };
    }

    /**
     * Starts the MMS collector from the MMS_COLLECTOR.* keys; its returned runner only prints.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForMmsCollector() {
        try {
            String serviceName = "MMS_COLLECTOR";
            String serviceType = serverConfig.getString(serviceName + ".SERVICE_TYPE");
            int port=serverConfig.getInt(serviceName + ".SERVICE_PORT");
            CollectServerService collectServerService = new CollectServerService(serviceName, serviceType, port);

            collectServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean SmsCollector #3");
        };
    }

    /**
     * Starts the KAT collector from the KAT_COLLECTOR.* keys. As with every collector, a missing
     * port becomes 3.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForKatCollector() {
        try {
            String serviceName = "KAT_COLLECTOR";
            String serviceType = serverConfig.getString(serviceName + ".SERVICE_TYPE");
            int port=serverConfig.getInt(serviceName + ".SERVICE_PORT");
            CollectServerService collectServerService = new CollectServerService(serviceName, serviceType, port);

            collectServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean SmsCollector #3");
        };
    }

    /**
     * Starts the KFT collector from the KFT_COLLECTOR.* keys. Any exception, including one from
     * start(), aborts startup.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForKftCollector() {
        try {
            String serviceName = "KFT_COLLECTOR";
            String serviceType = serverConfig.getString(serviceName + ".SERVICE_TYPE");
            int port=serverConfig.getInt(serviceName + ".SERVICE_PORT");
            CollectServerService collectServerService = new CollectServerService(serviceName, serviceType, port);

            collectServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean SmsCollector #3");
        };
    }

    /**
     * Starts a ReportServerService named REPORTER on REPORTER.SERVICE_PORT. No service type is
     * read, and a missing port falls back to 3 as it does for the collectors.
     */
    @Bean
    @Order(value = 3)
    public CommandLineRunner getRunnerBeanForReporter() {
        try {
            String serviceName = "REPORTER";
            int port = serverConfig.getInt(serviceName + ".SERVICE_PORT");
            ReportServerService reportServerService = new ReportServerService(serviceName, port);

            reportServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean Reporter #3");
        };
    }

    @Bean
    @Order(value = 4)
    public CommandLineRunner getRunnerBeanForReportQueue() {
        try {
            String serviceName = "REPORT_QUEUE";
            ReportQueueServerService reportQueueServerService = new ReportQueueServerService(serviceName);

            reportQueueServerService.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return args -> {
            System.out.println("Runner Bean ReporterQueue #4");
        };
    }
}

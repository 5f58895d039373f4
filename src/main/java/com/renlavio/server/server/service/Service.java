/*
 * Base lifecycle for server services that run as threads and restart themselves. run repeats the
 * same steps: checkReady, open the log and re-read the run flags. When isRun and isReady both
 * hold, it calls initResources, doService and releaseResources. Subclasses supply those hooks and
 * loop inside doService while isRun stays true. Settings come from PropertyLoader with the thread
 * name as the section, and run flags are re-read at most once per
 * ServerConfig.INTERVAL_PROPERTY_RELOAD_TIME.
 */
package com.renlavio.server.server.service;

import com.renlavio.server.server.config.ServerConfig;
import com.renlavio.server.util.LogUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.simple.JSONObject;

public abstract class Service extends Thread {
    public static final SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss]");
    public static final String LOG_DATE_FORMAT = "[MM-dd HH:mm:ss]";
    /**
     * Log path used by the static LogUtil fallback when no logger is open.
     */
    private String LOG_FILE;

    protected LogUtil logger;
    private Long LAST_PROPERTY_LOAD_TIME = 0L;
    protected boolean IS_SERVER_RUN;
    protected boolean IS_READY_YN;
    protected boolean IS_RUN_YN;
    protected boolean IS_STOP_YN;

    /**
     * With no name given, getProp reads the section named after the default thread name.
     */
    public Service() { }

    public Service(String serviceName) {
        super(serviceName);
        this.LOG_FILE = System.getProperty("ROOTPATH") + getProp("LOG_FILE");
    }

    /**
     * The section is the thread name, which the one-argument constructor sets from serviceName.
     */
    protected String getProp(String name) {
        return getProp(getName(), name);
    }

    public static String getProp(String svc, String name) {
        return PropertyLoader.getProp(svc, name);
    }

    protected void checkRun() {
        // Only an exact uppercase Y turns the service on. A missing key or any other value turns
        // it off.
        IS_RUN_YN = getProp("RUN_FLAG") != null && "Y".equals(getProp("RUN_FLAG"));
    }

    protected void checkServerRun() {
        IS_SERVER_RUN = getProp("server", "run") != null && "Y".equals(getProp("server", "run"));
    }

    public void reloadCheckRun() {
        // LAST_PROPERTY_LOAD_TIME starts at 0, so the first call always reads the flags. Later
        // calls reuse the cached flags until the interval has passed.
        if(System.currentTimeMillis() - this.LAST_PROPERTY_LOAD_TIME > ServerConfig.INTERVAL_PROPERTY_RELOAD_TIME) {
            checkRun();
            checkServerRun();
            this.LAST_PROPERTY_LOAD_TIME = System.currentTimeMillis();
        }
    }

    public boolean isRun() {
        // The flags are re-read here too, so a running doService loop sees RUN_FLAG=N. All three
        // must agree: server run flag on, service RUN_FLAG on, and no stop requested.
        reloadCheckRun();
        return IS_SERVER_RUN && IS_RUN_YN && !IS_STOP_YN;
    }

    public boolean isReady() {
        return IS_READY_YN;
    }

    /**
     * The previous logger is closed before a new one is opened, so repeated calls do not leave the
     * old logger open.
     */
    protected void setLogFile(String sLogFile) {
        if (logger != null) {
            logger.close();
            logger = null;
        }
        logger = new LogUtil(sLogFile);
    }

    protected void saveSystemLog(Object obj) {
        saveLog(obj, true);
    }

    protected void saveLog(Object obj) {
        saveLog(obj, false);
    }

    protected void saveLog(Object obj, boolean isConsoleOutput) {
        if (isConsoleOutput) {
            System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern(LOG_DATE_FORMAT)) + " {{" + getName() + "}} " + obj);
        }
        if (logger != null) {
            logger.log(obj);
        } else {
            // With no logger open, a Throwable goes to the fallback file as it is, while other
            // messages get the thread-name prefix.
            if (obj instanceof Throwable) {
                LogUtil.log(LOG_FILE, obj);
            } else {
                LogUtil.log(LOG_FILE, "{{" + getName() + "}} " + obj);
            }
        }
    }

    protected void initLogFile() {
        this.LOG_FILE = System.getProperty("ROOTPATH") + getProp("LOG_FILE");
        System.out.println("LOG_FILE: " + LOG_FILE);

        setLogFile(LOG_FILE);
        saveSystemLog("Service Log Initializing ... ...");
    }

    @Override
    public void run() {
        // A stopped or failed service is retried every 3 seconds. The log file is reopened on each
        // pass and closed in finally. Resources are released even when doService fails.
        while(true) {
            try {
                checkReady();
                // console logfile setting
                initLogFile();
                reloadCheckRun();
                if (isRun() && isReady()) {
                    initResources();
                    try {
                        doService();
                    } finally {
                        releaseResources();
                    }
                    saveSystemLog("Service Stopped.");
                } else {
                    saveSystemLog("Service is Not Running.");
                }
            } catch(Exception e) {
                saveSystemLog(e);
            } finally {
                if(logger != null) {
                    logger.close();
                    logger = null;
                }
            }
            try {
                // An interrupt during the 3-second wait is ignored, so interrupting the thread
                // does not stop the loop.
                Thread.sleep(3000L);
            } catch(InterruptedException ignored) {
            }
        }
    }

    public abstract void checkReady();
    public abstract void initResources();
    public abstract void releaseResources();
    public abstract void doService();
    public abstract JSONObject monitorService();
}

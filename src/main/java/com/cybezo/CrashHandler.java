/*
 * Installs itself as the process-wide handler for uncaught exceptions. On each crash it logs the
 * throwable, builds a timestamped report with the full stack trace and cause chain, and appends it
 * to a per-day crash file under the app's log directory. In release builds the crash is then
 * passed to the handler that was installed before init, so the platform's normal crash behaviour
 * still runs. Otherwise the app closes its activities, relaunches the splash screen in a fresh
 * task and exits. init must run with the application before any crash for the relaunch and the
 * delegation to work.
 */
package com.cybezo;

import android.content.Intent;

import com.cybezo.ext.AppDebug;
import com.cybezo.model.filecache.CybezoFileCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "CrashHandler";

    /**
     * Captured by init; used only in release builds to pass the crash on.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler instance = new CrashHandler();
    private CybezoApplication application;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    public void init(CybezoApplication application) {
        this.application = application;
        // The previous default is read before it is replaced, so this handler delegates to it
        // rather than to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppDebug.logError(TAG, " =============================>>>>>> throwable " + throwable);
        throwable.printStackTrace();
        // The report is saved before delegating or exiting, since either path can end the process.
        String log = buildCrashReport(throwable);
        saveCrashLog(log);

        if (AppDebug.isRelease()) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // 重启APP
            restartApp();
        }
    }

    private void restartApp() {
        if (application != null) {
            application.finishAllActivities();
        }
        Intent intent = new Intent(application, SplashPageActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TASK makes
        // the splash screen the only activity in the new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        System.exit(0); // 杀死该App进程
    }

    private String buildCrashReport(Throwable ex) {
        StringBuilder builder = new StringBuilder("\r\n\r\n");
        builder.append("Exception occured at ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .append("\r\n");

        if (ex != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            try {
                ex.printStackTrace(pw);
                Throwable cause = ex.getCause();
                // Each nested cause is printed after the top trace, so the whole chain appears in
                // the report.
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                builder.append(sw.toString());
            } finally {
                try {
                    sw.close();
                    pw.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    private void saveCrashLog(String log) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            boolean permission;
            String path = CybezoFileCache.getCybezoLogPath();
            // One file per day, named crash-yyyyMMdd.log, so every crash on the same day goes into
            // the same file.
            String filename = "crash-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
            File file = new File(path + File.separator + filename);
            if (file.exists()) {
                permission = true;
            } else {
                permission = file.createNewFile();
            }

            if (!permission) {
                AppDebug.debug(TAG, "文件创建失败，可能是没有存储卡");
                return;
            }

            // Append mode adds each report to the end of that day's file instead of overwriting
            // earlier ones.
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(log, 0, log.length() - 1);
            bufferedWriter.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Catches uncaught exceptions across the app, writes each one as a text report in the cache
 * directory, and later uploads and deletes the saved reports. init must run first: it supplies the
 * context and the directory, and installs the singleton as the default handler while remembering
 * the previous one. uncaughtException writes the report, then hands the exception on to that
 * previous handler. sendPreviousReportsToServer runs on its own thread and deletes each .cr file
 * only after postReport succeeds for it.
 */
package com.privedor.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.util.IOUtils;
import com.privedor.util.OkHttpUtil;
import com.privedor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 程序异常处理：未捕获的异常写成报告文件(.cr)保存在缓存目录，下次启动时发送到服务器，发送成功后删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 报告文件的扩展名
    private static final String CRASH_REPORTER_EXTENSION = ".cr";

    /**
     * The handler installed before this one; exceptions are forwarded to it so the usual process
     * ending still happens.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private FileCache mFileCache;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册为默认的异常处理器，报告保存在fileCache目录下
     */
    public void init(Context context, FileCache fileCache) {
        mContext = context;
        mFileCache = fileCache;
        // Skipping when already installed stops a repeated init from saving this handler as its
        // own predecessor, which would make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before delegating, because the previous handler usually ends the
        // process.
        saveCrashInfoToFile(ex);
        // 交给系统默认的处理器结束程序
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 在后台线程中发送以前保存的报告
     */
    public void sendPreviousReportsToServer() {
        new Thread() {
            @Override
            public void run() {
                // listFiles returns null when the directory is missing or unreadable, hence the
                // early exit.
                File[] reports = mFileCache.getMCacheDir().listFiles();
                if (reports == null) {
                    return;
                }
                for (File report : reports) {
                    if (report.getName().endsWith(CRASH_REPORTER_EXTENSION)) {
                        byte[] text = IOUtils.readFile(report.getPath());
                        try {
                            // A report that cannot be read is sent as empty text and then deleted
                            // like any other.
                            postReport(text == null ? "" : new String(text, "UTF-8"));
                            report.delete();
                        } catch (IOException e) {
                            // 发送失败，保留报告下次再发
                            e.printStackTrace();
                            // The first failed upload stops the loop, leaving this report and all
                            // later ones for the next run.
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    private void postReport(String errortxt) throws IOException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("yanzhengma", Utils.getCertificationParam());
        param.put("version", getVersionName());
        param.put("errortxt", errortxt);
        OkHttpUtil.post(Global.HOST + "mgruser/writefenBianLog.htm", param);
    }

    private void saveCrashInfoToFile(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Report layout: a time line, a version line and a device line, followed by the full stack
        // trace.
        printWriter.println("time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        printWriter.println("version:" + getVersionName());
        printWriter.println("device:" + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        ex.printStackTrace(printWriter);
        printWriter.close();
        try {
            // Naming files by the current millis keeps reports from overwriting each other, unless
            // two crashes fall in the same millisecond.
            String fileName = "crash-" + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION;
            IOUtils.writeFile(writer.toString().getBytes("UTF-8"),
                    new File(mFileCache.getMCacheDir(), fileName).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVersionName() {
        PackageInfo info = Comm.getVersion(mContext);
        return info == null ? "" : info.versionName;
    }

    private static class SingletonHolder {
        private static CrashHandler INSTANCE = new CrashHandler();
    }
}

/*
 * Installs one shared handler as the default for uncaught exceptions; init stores the context and
 * remembers the handler it replaces, and uncaughtException logs the stack trace, writes it to
 * Log.txt, then passes the exception on.
 */
package com.fd036.lidl;

import android.content.Context;
import android.util.Log;

import com.zenvaza.basecomm.util.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's handler for uncaught exceptions: it writes each one to the app's log file and passes it
 * on to the handler it replaced.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionHandler";
    private static CrashExceptionHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashExceptionHandler() {
    }

    public static synchronized CrashExceptionHandler getInstance() {
        if (instance == null) {
            instance = new CrashExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init finds this handler already installed; without this check it would keep
        // itself as defaultHandler and then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // mContext is read here, so init must have run before the first uncaught exception.
        Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + mContext.getPackageName(), ex);
        try {
            FileUtils.writeTOfileAndActiveClear("Log.txt", trace.toString());
        } catch (Exception e) {
            Log.e(TAG, "the crash log could not be written", e);
        }
        // The write's failures are caught above, so the replaced handler is still reached, and
        // only after the log has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

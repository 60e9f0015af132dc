/*
 * Records the most recent uncaught exception to a file and reads it back as text. initialize must
 * run first, because it sets the file location and installs Handler as the default handler,
 * chaining whichever handler was there before. Until then, getReportBak returns "". Each crash
 * overwrites the previous report.
 */
package com.nordaza.code.util.server;

import android.content.Context;

import com.nordaza.code.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the last crash: an uncaught exception's stack trace is written to a file in the app's
 * files folder before the previous handler takes it; the debug panel reads it back.
 */
public class CrashReportHelper {
    /**
     * Set by initialize and shared by the handler and getReportBak.
     */
    private static File reportFile;

    public static void initialize(Context context) {
        reportFile = new File(context.getFilesDir(), "crash_report.txt");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Returning when a Handler is already installed stops repeated calls from wrapping the
        // handler around itself, which would write each crash more than once.
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    public static String getReportBak() {
        if (reportFile == null || !reportFile.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(reportFile);
            // The buffer is sized from the file length and filled in a loop, since one read may
            // return fewer bytes; if the file turns out shorter, only the bytes actually read are
            // decoded.
            byte[] data = new byte[(int) reportFile.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            // Any failure to open or read the file gives "", the same as having no report.
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            FileWriter writer = null;
            try {
                // The report is the thread name, a newline, and then the full stack trace
                // including its causes.
                writer = new FileWriter(reportFile);
                writer.write(thread.getName() + "\n" + trace);
            } catch (Exception e) {
                // the report is lost; the crash still goes on to the previous handler
            } finally {
                IOUtils.closeQuietly(writer);
            }
            // Passing the error on lets the previous handler do its usual work, such as the
            // platform's crash handling.
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}

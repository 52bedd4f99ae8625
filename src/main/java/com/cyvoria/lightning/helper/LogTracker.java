/*
 * Appends timestamped lines to a log file in the app's private files directory, and can delete
 * that file. Both are synchronized on the class, so a write and a delete never overlap. Each write
 * opens, appends and closes the file, so nothing is held between calls.
 */
package com.cyvoria.lightning.helper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log kept in a file of the app's files directory. Failures are only printed.
 */
public class LogTracker {

    private static final String LOG_FILE = "lightning_log.txt";

    public static synchronized void writeLogToFile(String pLog) {
        try {
            File file = IOUtil.createFile(LightlingApplication.getApContext().getFilesDir().getPath(), LOG_FILE);
            // True opens the file for append, so earlier lines stay.
            FileWriter writer = new FileWriter(file, true);
            try {
                // A new SimpleDateFormat per call, because that class is not thread-safe to share;
                // the time is the device's local time.
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + pLog + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startUsingApp() {
        writeLogToFile("start using app");
    }

    public static void stopUsingApp() {
        writeLogToFile("stop using app");
    }

    public static synchronized void deleteLogFile() {
        try {
            // delete returns false when the file is missing, and that result is ignored, so
            // deleting twice is harmless.
            new File(LightlingApplication.getApContext().getFilesDir(), LOG_FILE).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Offers logging entry points; logToFile appends each message, prefixed with the current date and
 * time, as one line of a text file in the shared Downloads directory.
 */
package com.jaldelia.app.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class Logger {
    private static final String TAG = "TEXE";

    public static void logInfo(String message) {}

    public static void logWarning(String message) {}

    public static void logError(String message, Exception ex) {}

    public static void logError(String message) {}

    public static void logToFile(String message) {
        // Null or empty messages write nothing.
        if (TextUtils.isEmpty(message))
            return;

        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wis_log.txt";
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();

            String dateTime = Utils.formatDateTime(Calendar.getInstance().getTime());

            // Opened in append mode, so earlier lines stay in the file.
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.append(dateTime + " - " + message + "\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception ex) {
        }
    }
}

/*
 * Static helpers for files in the app's internal files directory, reading assets, formatting dates
 * and converting HTML line breaks. The file helpers pass failures to Logger.logError and return
 * false or null instead of throwing; readAssets is the only method here that declares an
 * exception.
 */
package com.jaldelia.app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static boolean checkFileInternal(Context ctx, String fname) {
        // The name is resolved relative to the app's private files directory.
        File file = new File(ctx.getFilesDir(), fname);
        return file.exists();
    }

    public static String formatDateTime(Date dt) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat state is shared between
            // threads; it uses the default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.format(dt);
        } catch (Exception ex) {
            Logger.logError("DateToUTC", ex);
        }
        // Reached only when formatting throws, e.g. for a null date.
        return null;
    }

    public static String replaceCrLf(String src) {
        if (TextUtils.isEmpty(src))
            return src;

        // Only the exact lowercase forms "<br>" and "<br >" are replaced, so "a<br>b" becomes
        // "a\nb" while "<br/>" and "<BR>" are left as they are.
        return src.replaceAll("<br>", "\n").replaceAll("<br >", "\n");
    }

    public static boolean deleteFileInternal(Context context, String fname) {
        File file = new File(context.getFilesDir(), fname);
        if (file.exists()) {
            // Returns false when the file is missing or cannot be deleted.
            return file.delete();
        }
        return false;
    }

    public static boolean saveFileInternal(Context context, byte[] byteData, String fname) {
        File file = new File(context.getFilesDir(), fname);
        FileOutputStream fos = null;

        try {
            // Replaces any existing file with the same name.
            fos = new FileOutputStream(file);
            fos.write(byteData);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            Logger.logError("saveFileInternal", ex);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    Logger.logError("saveFileInternal close", ex);
                }
            }
        }
    }

    public static byte[] loadFileInternal(Context context, String fname) {
        File file = new File(context.getFilesDir(), fname);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // The buffer is sized to the whole file length, cast to int.
            byte[] buf = new byte[(int) file.length()];

            fis.read(buf, 0, buf.length);
            fis.close();

            return buf;
        } catch (Exception ex) {
            Logger.logError("saveFileInternal", ex);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    Logger.logError("saveFileInternal close", ex);
                }
            }
        }
    }

    public static String readAssets(Context ctx, String assetName) throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStream is = ctx.getAssets().open(assetName);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        while ((line = br.readLine()) != null) {
            // Every line gets "\n", so the result ends with a newline even if the asset does not,
            // and "\r\n" line endings become "\n".
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }
}

/*
 * Joins strings with a separator and reformats date-time strings from one SimpleDateFormat pattern
 * to another. Array joins pick an implementation by API level. List joins either convert the list
 * to an array first or map each element through a StringExtractor.
 */
package uk.co.syrodex.common.util;

import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.StringJoiner;

public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * Copies the list into an array and reuses the API-level dispatch of the array overload.
     */
    public static String join(List<String> list, String separator){
        return join(list.toArray(new String[list.size()]), separator);
    }

    /**
     * The separator is added before an element only when the builder already holds text, so
     * ["a","b"] with ", " yields "a, b".
     */
    public static <T> String join(List<T> list, String separator, StringExtractor<T> stringExtractor){
        StringBuilder ret = new StringBuilder();
        for (T str : list){
            if(ret.length() > 0){
                ret.append(separator);
            }
            ret.append(stringExtractor.getString(str));
        }
        return ret.toString();
    }

    /**
     * Uses String.join from API 26, StringJoiner from API 24, and a manual StringBuilder loop on
     * older devices, where neither is available.
     */
    public static String join(String[] a, String delim){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return joinApiLevel26(a, delim);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return joinApiLevel24(a, delim);
        }
        return joinInner(a, delim);
    }

    private static String joinInner(String[] a, String delim){
        StringBuilder sb = new StringBuilder();
        for(String s : a)
            if(sb.length() > 0)
                sb.append(delim).append(s);
            else
                sb.append(s);
        return sb.toString();
    }

    private static String joinApiLevel24(String[] a, String delim){
        StringJoiner simpleStringJoiner = new StringJoiner(delim);
        for(String s : a)
            simpleStringJoiner.add(s);

        return simpleStringJoiner.toString();
    }

    private static String joinApiLevel26(String[] a, String delim){
        return String.join(delim, a);
    }

    /**
     * Parses with inFormat and re-formats with outFormat; if parsing fails, the input is logged
     * and failOverRes is returned unchanged, even if it is null.
     */
    public static String convertDateTimeString(String inStr, SimpleDateFormat inFormat, SimpleDateFormat outFormat, String failOverRes){
        try {
            return outFormat.format(inFormat.parse(inStr));
        } catch (ParseException e) {
            Log.e(TAG, "Cannot convert time string: "+inStr);
            return failOverRes;
        }
    }
}

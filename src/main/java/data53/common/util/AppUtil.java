package data53.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2Dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A version name as one number that compares part by part: the first four dotted parts, each
     * by its leading digits (below 1000), so "2.10.0" gives 2010000000 and "2.3.0-rc" 2003000000.
     */
    public static long versionNumber(String versionName) {
        String[] parts = versionName.split("\\.");
        long number = 0;
        for (int i = 0; i < 4; i++) {
            Matcher digits = Pattern.compile("^\\d+").matcher(i < parts.length ? parts[i] : "");
            number = number * 1000 + (digits.find() ? Long.parseLong(digits.group()) : 0);
        }
        return number;
    }

    /**
     * 32 lowercase hex digits.
     */
    public static String getMD5String(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The start (00:00 local time) of the day that holds the time in milliseconds.
     */
    public static Date getTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

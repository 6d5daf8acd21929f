/*
 * Static helpers for MD5 digests, MAC-address format checks, little-endian byte decoding, a
 * bounded wait on a Future, conversion between a yyyymmdd birthday and an age in years, HH:mm to
 * minutes, the current epoch time, and a check for an installed package. The methods share no
 * state, so they can be called in any order, and only isApkInstalled needs a Context.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * @param input
     * @return MD5 Hash of input
     */

    public static byte[] getDigest(byte[] input) {
        // Any failure while getting the MD5 instance or hashing becomes an
        // UnsupportedOperationException, so callers never handle a checked exception. A null input
        // hashes zero bytes instead of failing.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return input == null ? md.digest() : md.digest(input);
        } catch (Exception ex) {
            throw new UnsupportedOperationException("MD5 algorithm not available on this device.");
        }
    }

    /**
     * Wraps the passed InputStream in a DigestInputStream without reading from
     * it, so the returned MD5 digest does not include any data of the stream.
     *
     * @param stream
     * @return a MessageDigest
     */
    public static byte[] getDigest(InputStream stream) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(stream, md);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("MD5 algorithm not available on this device.");
        }
    }

    /**
     * Accepts two notations. The first is six hex pairs with ":" or "-" after each of the first
     * five, and since the separator is checked per group, a mix of colons and hyphens also passes.
     * The second is three dot-separated groups of four hex digits. The ^ and $ anchors make find()
     * match the whole string, both letter cases pass, and null gives false.
     */
    public static boolean validateMac(String mac) {
        if (mac == null)
            return false;
        Pattern pattern = Pattern.compile("^([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}$");
        Matcher matcher = pattern.matcher(mac);

        Pattern pattern2 = Pattern.compile("^([a-fA-F0-9]{4}\\.){2}[a-fA-F0-9]{4}$");
        Matcher matcher2 = pattern2.matcher(mac);
        return matcher.find() || matcher2.find();
    }

    /**
     * Reads len bytes from start as a little-endian unsigned value, shifting byte i left by 8*i
     * bits (i << 3). Example: data {0x34, 0x12}, start 0, len 2 gives 0x34 | 0x1200 = 0x1234
     * (4660). start + len must not exceed data.length, and a len above 4 no longer fits an int.
     */
    public static int byteArraytoInt(byte[] data, int start, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value |= ((data[start + i] & 0xff) << (i << 3));
        }
        return value;
    }



    /**
     * Returns the result of future.get(timeUnits, unit) if future is not null
     * and completes in time, otherwise returns null.
     *
     * @param <T>
     * @see Future#get(long, TimeUnit)
     */
    public static <T> T retrieveFuture(Future<T> future, String errorDescription, long timeUnits, TimeUnit unit) {
        // A null future, an interruption, a task failure and a timeout all give null, so callers
        // can't tell these cases apart from a task that itself returned null.
        if (future == null) {
            return null;
        }
        try {
            return future.get(timeUnits, unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return null;
        }
    }

    // 生日（格式：yyyymmdd）换成年龄
    public static String birthdayToage(String birthday) {
        // The year is the first four characters. The age drops by one while today's month*100+day
        // is still below the MMDD part, so with MMDD 0615 and today the 10th of March, 3*100+10 =
        // 310 < 615 and one is subtracted. Strings shorter than 8 characters skip that check.
        // Strings shorter than 4, or non-numeric digits, throw.
        String birthYear = birthday.substring(0, 4);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int age = currentYear - Integer.parseInt(birthYear);
        if (birthday.length() >= 8 && (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)
                < Integer.parseInt(birthday.substring(4, 8))) {
            age--;
        }

        return Integer.toString(age);
    }

    // 根据年龄换成生日的格式 (格式：yyyymmdd)
    public static String ageTobirthday(String age) {
        // Month and day are fixed to 0101, so only the year carries information: an age of 30
        // yields the current year minus 30 followed by "0101". A non-numeric age throws
        // NumberFormatException.
        String birthday = "";
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int birthYear = currentYear - Integer.parseInt(age);
        birthday = birthYear + "0101";

        return birthday;
    }

    // String型的时间转Int型的时间
    public static int stringTimeToIntTime(String stringTimeHHmm) {
        // Gives minutes past midnight, e.g. "08:30" gives 8*60+30 = 510. Null, a missing colon or
        // non-numeric parts are swallowed by the catch and give 0, the same as "00:00". Any fields
        // after the second ":"-separated one are ignored.
        int intTime = 0;
        try {
            String[] getTime = stringTimeHHmm.split(":");
            intTime = Integer.parseInt(getTime[0]) * 60 + Integer.parseInt(getTime[1]);
        } catch (Exception e) {

        }

        return intTime;
    }

    /**
     * 获取UTC时间
     *
     * @return
     */
    public static long getCurrentUTCTime() {
        // The result is milliseconds since the epoch, a count defined in UTC, so it is the same
        // for any zone set on the Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        return calendar.getTimeInMillis();
    }

    /**
     * 检测apk是否已安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        // Flags 0 requests no extra data; only whether the lookup throws NameNotFoundException
        // matters.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

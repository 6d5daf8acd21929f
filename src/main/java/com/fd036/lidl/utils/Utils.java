package com.fd036.lidl.utils;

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
	 * Calculate the MD5 digest of a byte sequence
	 *
	 * @param x the byte sequence
	 * @return the MD5 digest
	 */
	public static byte[] getDigest(byte[] x) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null array is hashed as empty input rather than rejected.
			if (x != null) {
				md.update(x);
			}
			return md.digest();
		} catch (Exception e) {
			throw new UnsupportedOperationException("MD5 algorithm not available on this device.");
		}
	}

	/**
	 * Wraps the input stream in an MD5 digest stream; the stream is not read here
	 *
	 * @param x the input stream
	 * @return the MD5 digest
	 */
	public static byte[] getDigest(InputStream x) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			new DigestInputStream(x, md);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new UnsupportedOperationException("MD5 algorithm not available on this device.");
		}
	}

	/**
	 * Validate mac address
	 *
	 * @param mac the mac address as string
	 * @return true if mac address is valid otherwise false
	 */
	public static boolean validateMac(String mac) {
		if (mac == null)
			return false;

		// Accepts six two-digit hex groups split by ':' or '-', and the separators may be mixed,
		// as in "AA:BB-CC:DD-EE:FF". Also accepts the dotted form of three four-digit groups.
		// Case is ignored.
		Pattern pattern = Pattern.compile("^([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}$");
		Matcher matcher = pattern.matcher(mac);
		Pattern pattern2 = Pattern.compile("^([a-fA-F0-9]{4}\\.){2}[a-fA-F0-9]{4}$");
		Matcher matcher2 = pattern2.matcher(mac);

		return matcher.find() || matcher2.find();
	}

	public static int byteArraytoInt(byte[] b, int offset, int len) {
		int temp = 0;
		for (int i = 0; i < len; i++) {
			temp |= (b[offset + i] & 0xFF) << (8 * i);
		}
		return temp;
	}

	/**
	 * Get the result of the Future request with the given timeout
	 * @param future The request result
	 * @param name The name associated with the request
	 * @param timeout Timeout interval in the given unit
	 * @param timeUnit Unit object
	 * @param <T> The type of result expected
	 * @return The result of the request or null if unfulfilled
	 */
	public static <T> T retrieveFuture(Future<T> future, String name, long timeout, TimeUnit timeUnit) {

		if (future == null)
			return null;

		T result = null;
		// Timeout, interruption and failure all return null, as does a null result, so callers
		// cannot tell these cases apart.
		try {
			result = future.get(timeout, timeUnit);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
		}
		return result;
	}

    /**
     * The first four characters are taken as the birth year, and the age is the current year minus
     * that year, ignoring month and day. Shorter or non-numeric input throws.
     */
    public static String birthdayToage(String birthday){
        int year = Integer.parseInt(birthday.substring(0, 4));
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - year);
    }

    /**
     * Returns yyyy followed by "0101": the current year minus age, then January 1st. A non-numeric
     * age throws NumberFormatException.
     */
    public static String ageTobirthday(String age){
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(age) + "0101";
    }
    
    /*
     * @param time such as "3:04"
     *  return such as 3*60 + 4 minutes
     */
    public static int stringTimeToIntTime(String time) {
    	int currentHour = 0;
    	int currentMinute = 0;
    	// Any parse failure, including a missing ":" part, returns 0, the same as "0:00". Fields
    	// after the second are ignored, so "3:04:59" gives 184.
    	try {
			String[] times = time.split(":");
			currentHour = Integer.parseInt(times[0]);
			currentMinute = Integer.parseInt(times[1]);
		} catch (Exception e) {
			return 0;
		}

    	
    	return currentHour * 60 + currentMinute;
    }
    
    public static long getCurrentUTCTime() {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
    	return calendar.getTimeInMillis();
    }

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}

/*
 * Stateless conversions between hex text, byte arrays, UTF-8 strings and ints, plus dp/px scaling
 * and metric/imperial conversions for height, weight, length, distance and temperature. Each
 * method depends only on its arguments and, for the dp/px pair, the display density.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ConvertUtils {
	/**
	 * hex转byte数组
	 */
	public static byte[] hexStringToByteArray(String s) {
		// Each pair of characters becomes one byte, high digit first: "0aff" gives {0x0A, (byte)
		// 0xFF}; the input must have even length, since an odd one makes charAt(i + 1) run past
		// the end.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * byte数组转hex
	 */
	public static String byteArrayTohexString(byte[] buffer) {
		StringBuilder sb = new StringBuilder(buffer.length * 2);

		for (byte b : buffer) {
			// Masking treats the byte as 0-255, and the zero pad keeps two digits per byte, so
			// {10, -1} gives "0aff".
			int v = b & 0xff;
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toLowerCase();
	}
	/**
	 * byte[]转换成MAC地址格式
	 */
	 public static String byte2hex(byte[] b){
		 String hs="";
		 String stmp="";
		 for(int n=0;n<b.length;n++){
		 stmp   =   Integer.toHexString(b[n]&0xFF);
		 // Each byte gets two digits and a colon between bytes but not after the last: {0x1a,
		 // 0x2b} gives "1A:2B"; an empty array gives "".
		 hs=(stmp.length()==1)?hs+"0"+stmp:hs+stmp;
		 if(n <b.length-1)
		 hs   =   hs+":";
		 }
		 return hs.toUpperCase();
		 }

	/**
	 * 字符串转byte数组 UTF-8编码
	 */
	public static byte[] StringToByte_UTF_8(String s) {
		byte[] buffer = null;
		try {

			buffer = s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return buffer;
	}

	/**
	 * byte数组转字符串 UTF-8编码
	 */
	public static String byteToString_UTF_8(byte[] b) {
		String s = null;

		try {
			s = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return s;
	}

	public static int OxStringtoInt(String s) throws Exception {
		int decimalValue = 0;

		s = s.toLowerCase();
		// The prefix check runs after lower-casing, so "0X" is stripped too.
		if (s.startsWith("0x")) {
			s = s.substring(2, s.length());
		}
		int len = s.length();
		// Eight hex digits fill the 32-bit int; a ninth would shift past bit 31.
		if (len > 8) {
			throw new Exception("too lang");

		}
		for (int i = 0; i < len; i++) {

			char c = s.charAt(i);

			int v = 0;
			if ('0' <= c && c <= '9') {
				v = c - '0';
			} else if ('a' <= c && c <= 'f') {
				v = c - 'a' + 10;
			} else if ('A' <= c && c <= 'F') {
				v = c - 'A' + 10;
			} else {
				throw new Exception("not a integer ");
			}
			// Each digit goes into its nibble counted from the right: "0x1F" gives 1 << 4 | 15 =
			// 31. Eight digits with a top digit of 8 or more give a negative int, and an empty
			// string gives 0.
			decimalValue |= (v << ((len - i -1) * 4));
		}
		return decimalValue;
	}
	
	public static int stringTimeToIntTime(String s) {
			
			try {
			String[] strarray = s.split(":");
			
			int value1 = Integer.parseInt(strarray[0]);
			int value2 = Integer.parseInt(strarray[1]);
			
			// Reads "H:M" as minutes since midnight, so "07:30" gives 450; a missing colon or a
			// non-numeric part gives 0.
			return value1*60+value2;
			
			} catch (Exception e) {
				return 0;
			}		
	}

	public static int dip2px(Context mContext, float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest integer: at density
		// 2.0, 10.3 dp gives 20.6 + 0.5 → 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context mContext, float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		int dp = (int) (pxValue / scale + 0.5f);
		// Adding 0.5 rounds non-negative values, so px2dip(dip2px(x)) gives x.
		return dp;
	}

	public static String ftin2cm(String ftin) {
		// Only five-character text such as 5'06" or 5'11" is accepted; anything else gives null.
		if (ftin == null || ftin.trim().equals("") || ftin.length() != 5)
			return null;
		String returnValue = "";
		double ftandin;
		int ft;
		int in;
		// A "0" at index 2 marks a padded single inch digit; otherwise indexes 2-3 hold two
		// digits. 5'06" gives 66 in and 5'11" gives 71 in.
		if (ftin.substring(2, 3).equals("0")) {
			ft = Integer.parseInt(ftin.substring(0, 1));
			in = Integer.parseInt(ftin.substring(3, 4));
			ftandin = ft * 12 + in;
		} else {
			ft = Integer.parseInt(ftin.substring(0, 1));
			in = Integer.parseInt(ftin.substring(2, 4));
			ftandin = ft * 12 + in;
		}
		// The cast truncates: 66 in × 2.54 = 167.64 → "167".
		returnValue += (int) (ftandin * 2.54);
		return returnValue;
	}

	public static String cm2ftin(String cm) {
		if (cm == null || cm.trim().equals("")) {
			return null;
		}
		// Rounds half-up to whole inches before splitting: "170" → 66.93 → 67 → 5 ft 7 in → 5'07".
		// Non-numeric text throws NumberFormatException.
		double in = (Integer.parseInt(cm.trim()) / 2.54);
		in = new BigDecimal(in).setScale(0, BigDecimal.ROUND_HALF_UP)
				.intValue();
		int inchPart = (int) in % 12;
		String returnvalue = "";
		if (inchPart < 10) {
			returnvalue = (int) in / 12 + "'" + "0" + inchPart + "\"";
		} else {
			returnvalue = (int) in / 12 + "'" + "" + inchPart + "\"";
		}
		return returnvalue;

	}

	public static String lbs2kg(String lbs) {
		double kg = Integer.parseInt(lbs);
		// Uses 0.45 kg per lb and rounds half-up: "150" → 67.5 → 68.
		return "" + new BigDecimal(kg * 0.45).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
	}

	public static String kg2lbs(String kg) {
		double lbs = Integer.parseInt(kg);
		// "68" → 151.1 → 151.
		return "" + new BigDecimal(lbs / 0.45).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 生日转年龄
	 */
	public static int birthdayToage(String birthday) {
		String birthd = birthday.substring(0, 4);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Only the first four characters, read as the birth year, are subtracted from the current
		// year, so month and day play no part.
		return (year - Integer.parseInt(birthd));
	}

	/**
	 * 把°C转换为°F
	 */
	public static int CelsiusToFahrenheit(int celsius) {
		// Integer arithmetic, multiplying before dividing: 37 → 333 / 5 = 66 → 98.
		return celsius*9/5+32;
	}

	public static String cmToin(int cmToin) {
		// US symbols keep '.' as the decimal separator in every locale; "0.0" gives one decimal:
		// 10 cm → 3.937 → "3.9".
		DecimalFormat mDecimalFormat = new DecimalFormat("0.0",
				new DecimalFormatSymbols(Locale.US));

		return mDecimalFormat.format((float) (cmToin * 0.3937008));
	}

	public static String mToYd(int mToYd) {
		DecimalFormat mDecimalFormat = new DecimalFormat("0.0",
				new DecimalFormatSymbols(Locale.US));
		// 100 m → 109.36 → "109.4".
		return mDecimalFormat.format((float) (mToYd * 1.0936133));
	}

	public static String kmToMile(float kmToMile) {
		DecimalFormat mDecimalFormat = new DecimalFormat("0.00",
				new DecimalFormatSymbols(Locale.US));

		// Two decimals: 5 km → 3.1069 → "3.11".
		return mDecimalFormat.format((float) (kmToMile * 0.6213712));
	}

	public static int kgToLb(int kgToLb) {
		// The cast truncates: 70 kg → 154.32 → 154.
		return (int) (kgToLb * 2.2046226);
	}
}

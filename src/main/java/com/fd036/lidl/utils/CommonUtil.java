package com.fd036.lidl.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class CommonUtil {

    /**
     * The number as the step displays show it, grouped by thousands in the user's locale.
     */
    public static String dataType(int value) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(value);
    }
}

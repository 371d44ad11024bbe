package com.ixmeno.tipspro.app.utils;

public class TextUtils {

    // day or month as two digits: 5 -> "05"
    public static String intToDate(int value) {
        if (value < 10 && value >= 0)
            return "0" + value;
        return "" + value;
    }
}

/*
 * Maps null to an empty string and returns any other string unchanged.
 */
package com.mivador.happygrowup.utils;

public class StringUtil {

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }
}

package com.ixtavio.cmn.an.a;

/**
 * String helper.
 */
public final class a {
    /**
     * True for a null or empty string.
     */
    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}

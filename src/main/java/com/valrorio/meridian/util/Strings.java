/*
 * Treats a null string and an empty string alike in checks.
 */
package com.valrorio.meridian.util;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

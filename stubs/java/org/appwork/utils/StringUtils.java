package org.appwork.utils;

/** Replacement for the maker's string helper. */
public class StringUtils {

    public static boolean isEmpty(final String s) {
        return s == null || s.trim().length() == 0;
    }
}

package org.appwork.utils;

/** Replacement for the maker's flag helper. */
public class BinaryLogic {

    /** True when the value holds at least one bit of the given flags. */
    public static boolean containsSome(final int value, final int flags) {
        return (value & flags) != 0;
    }
}

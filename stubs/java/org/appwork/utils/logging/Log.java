package org.appwork.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Replacement for the maker's global exception log, through java.util.logging. */
public class Log {

    public static void exception(final Throwable e) {
        exception(Level.SEVERE, e);
    }

    public static void exception(final Level level, final Throwable e) {
        Logger.getLogger("Log").log(level, String.valueOf(e), e);
    }
}

package org.appwork.utils.logging2;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Replacement for the maker's named logger. */
public class LogSource extends Logger {

    public LogSource(final String name) {
        super(name, null);
    }

    public void log(final Throwable e) {
        log(Level.SEVERE, String.valueOf(e), e);
    }
}

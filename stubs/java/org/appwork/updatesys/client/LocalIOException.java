package org.appwork.updatesys.client;

import java.io.File;

/** Replacement for the maker's exception for a local file that could not be written. */
public class LocalIOException extends Exception {

    public LocalIOException(final String message, final File file) {
        super(message + ": " + file);
    }

    private LocalIOException(final Exception cause) {
        super(cause);
    }

    public static LocalIOException getInstance(final Exception e) {
        return new LocalIOException(e);
    }
}

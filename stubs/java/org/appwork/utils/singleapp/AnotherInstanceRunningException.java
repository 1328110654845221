package org.appwork.utils.singleapp;

/** Replacement for the maker's single-instance exception: another instance holds the lock. */
public class AnotherInstanceRunningException extends Exception {

    public AnotherInstanceRunningException(final String app) {
        super("Another instance is running: " + app);
    }
}

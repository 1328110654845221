package org.appwork.updatesys.client;

/** Replacement for the maker's exception for one install step that failed. */
public class FailedActionException extends Exception {

    public FailedActionException(final Throwable cause) {
        super(cause);
    }
}

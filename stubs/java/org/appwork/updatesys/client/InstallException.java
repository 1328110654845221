package org.appwork.updatesys.client;

/** Replacement for the maker's exception for a package installation that failed and was rolled back. */
public class InstallException extends Exception {

    public InstallException(final Throwable cause) {
        super(cause);
    }
}

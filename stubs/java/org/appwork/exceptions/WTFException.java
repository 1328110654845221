package org.appwork.exceptions;

/** Replacement for the maker's exception for states that should not happen. */
public class WTFException extends RuntimeException {

    public WTFException(final String message) {
        super(message);
    }
}

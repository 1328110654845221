package org.appwork.utils.swing.dialog;

/** Replacement for the maker's exception for a dialog closed without an answer. */
public class DialogClosedException extends Exception {

    public DialogClosedException(final int mask) {
        this(mask, null);
    }

    public DialogClosedException(final int mask, final Throwable cause) {
        super("Dialog closed, return mask " + mask, cause);
    }
}

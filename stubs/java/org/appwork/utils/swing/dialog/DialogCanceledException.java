package org.appwork.utils.swing.dialog;

/** Replacement for the maker's exception for a cancelled dialog. */
public class DialogCanceledException extends Exception {

    public DialogCanceledException(final int mask) {
        super("Dialog cancelled, return mask " + mask);
    }
}

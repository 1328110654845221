package org.appwork.utils.swing.dialog;

/** Replacement for the maker's dialog handler, which shows dialogs in Dialog's place. */
public interface DialogHandler {

    <T> T showDialog(AbstractDialog<T> dialog) throws DialogClosedException, DialogCanceledException;
}

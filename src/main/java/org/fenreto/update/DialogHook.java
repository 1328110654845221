/*
 * Two static helpers wrap the dialog library's showDialog and catch any Throwable, including a
 * cancel, logging it as a warning, so callers get neither a result nor an exception.
 */
package org.fenreto.update;

import java.util.logging.Level;

import javax.swing.UIManager;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.ConfirmDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.ExceptionDialog;

/** Shows dialogs where a failure must never reach the caller: it is logged instead. */
public class DialogHook {

    public static void showExceptionDialog(final int flags, final String title, final String message, final Throwable e) {
        try {
            Dialog.getInstance().showDialog(new ExceptionDialog(flags, title, message, e, null, null));
        } catch (final Throwable t) {
            Log.exception(Level.WARNING, t);
        }
    }

    public static void showErrorDialog(final int flags, final String title, final String message) {
        try {
            // The error variant reuses ConfirmDialog with the look and feel's error icon and
            // passes null for both button texts.
            Dialog.getInstance().showDialog(new ConfirmDialog(flags, title, message, UIManager.getIcon("OptionPane.errorIcon"), null, null));
        } catch (final Throwable t) {
            Log.exception(Level.WARNING, t);
        }
    }
}

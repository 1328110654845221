/*
 * A shared instance whose init switches Swing to the platform's system look and feel. If that
 * fails, the failure is logged as a warning and Swing keeps its current look.
 */
package org.fenreto.update.gui;

import java.util.logging.Level;

import javax.swing.UIManager;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.LAFManagerInterface;

/** Sets the system look and feel before the first dialog or window. */
public class LAFManager implements LAFManagerInterface {

    private static final LAFManager INSTANCE = new LAFManager();

    public static LAFManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void init() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final Exception e) {
            Log.exception(Level.WARNING, e);
        }
    }
}

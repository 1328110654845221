package org.appwork.utils.swing.dialog;

import java.awt.GraphicsEnvironment;

/** Replacement for the maker's dialog service: shows dialogs through the handler, else with Swing. */
public class Dialog {

    public static final int     STYLE_SHOW_COUNTDOWN = 4;
    public static final int     BUTTONS_HIDE_OK      = 8;
    public static final int     BUTTONS_HIDE_CANCEL  = 16;
    public static final int     RETURN_OK            = 2;
    public static final int     RETURN_CANCEL        = 4;
    public static final int     RETURN_TIMEOUT       = 32;
    public static final int     RETURN_CLOSED        = 64;

    private static final Dialog INSTANCE             = new Dialog();
    private LAFManagerInterface lafManager;
    private DialogHandler       handler;

    public static Dialog getInstance() {
        return INSTANCE;
    }

    public void setLafManager(final LAFManagerInterface lafManager) {
        this.lafManager = lafManager;
    }

    public void setHandler(final DialogHandler handler) {
        this.handler = handler;
    }

    public <T> T showDialog(final AbstractDialog<T> dialog) throws DialogClosedException, DialogCanceledException {
        if (handler != null) { return handler.showDialog(dialog); }
        if (GraphicsEnvironment.isHeadless()) { throw new DialogClosedException(RETURN_CLOSED); }
        synchronized (this) {
            if (lafManager != null) {
                lafManager.init();
                lafManager = null;
            }
        }
        final int mask = dialog.display();
        if ((mask & RETURN_CLOSED) != 0) { throw new DialogClosedException(mask); }
        if ((mask & RETURN_CANCEL) != 0) { throw new DialogCanceledException(mask); }
        return dialog.getReturnValue();
    }
}

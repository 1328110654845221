package org.appwork.utils.swing.dialog;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Replacement for the maker's dialog base: flags, return mask, countdown and a modal Swing
 * dialog built with JOptionPane.
 */
public abstract class AbstractDialog<T> {

    protected final int    flags;
    protected final String title;
    protected final Icon   icon;
    private final String   okText;
    private final String   cancelText;
    private int            returnmask = 0;
    private int            timeout    = 0;
    private JComponent     content;

    protected AbstractDialog(final int flags, final String title, final Icon icon, final String okText, final String cancelText) {
        this.flags = flags;
        this.title = title;
        this.icon = icon;
        this.okText = okText == null ? "OK" : okText;
        this.cancelText = cancelText == null ? "Cancel" : cancelText;
    }

    /** Builds the content without a window, so the dialog can be answered without a user. */
    public void forceDummyInit() {
        getContent();
    }

    public void resetDummyInit() {
        content = null;
    }

    protected JComponent getContent() {
        if (content == null) {
            content = layoutDialogContent();
        }
        return content;
    }

    protected abstract JComponent layoutDialogContent();

    protected static JTextArea text(final String text) {
        final JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setOpaque(false);
        return area;
    }

    public abstract T getReturnValue();

    public boolean isCountdownFlagEnabled() {
        return (flags & Dialog.STYLE_SHOW_COUNTDOWN) != 0;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /** The countdown ran out: that counts as OK. */
    public void onTimeout() {
        returnmask = Dialog.RETURN_OK | Dialog.RETURN_TIMEOUT;
    }

    public int getReturnmask() {
        return returnmask;
    }

    protected Window getDesiredRootFrame() {
        return null;
    }

    /** Shows the modal dialog and returns its return mask. */
    int display() {
        final ArrayList<String> buttons = new ArrayList<String>();
        if ((flags & Dialog.BUTTONS_HIDE_OK) == 0) {
            buttons.add(okText);
        }
        if ((flags & Dialog.BUTTONS_HIDE_CANCEL) == 0) {
            buttons.add(cancelText);
        }
        final JOptionPane pane = new JOptionPane(getContent(), JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, icon, buttons.toArray(), null);
        final JDialog dialog = pane.createDialog(getDesiredRootFrame(), title);
        final boolean[] timedOut = new boolean[1];
        final Timer timer = new Timer(Math.max(timeout, 1), e -> {
            timedOut[0] = true;
            dialog.dispose();
        });
        if (isCountdownFlagEnabled() && timeout > 0) {
            timer.setRepeats(false);
            timer.start();
        }
        dialog.setVisible(true);
        timer.stop();
        if (timedOut[0]) {
            onTimeout();
        } else if (okText.equals(pane.getValue()) && (flags & Dialog.BUTTONS_HIDE_OK) == 0) {
            returnmask = Dialog.RETURN_OK;
        } else if (cancelText.equals(pane.getValue())) {
            returnmask = Dialog.RETURN_CANCEL;
        } else {
            returnmask = Dialog.RETURN_CLOSED;
        }
        return returnmask;
    }
}

package org.appwork.utils.swing.dialog;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Replacement for the maker's confirm dialog: a message; the answer is the return mask. */
public class ConfirmDialog extends AbstractDialog<Integer> {

    private final String message;

    public ConfirmDialog(final int flags, final String title, final String message, final Icon icon, final String okText, final String cancelText) {
        super(flags, title, icon, okText, cancelText);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected JComponent layoutDialogContent() {
        return text(message);
    }

    @Override
    public Integer getReturnValue() {
        return getReturnmask();
    }
}

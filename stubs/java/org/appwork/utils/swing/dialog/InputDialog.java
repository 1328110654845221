package org.appwork.utils.swing.dialog;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Replacement for the maker's input dialog: a message and one text field; the answer is its text. */
public class InputDialog extends AbstractDialog<String> {

    private final String message;
    private final String defaultText;
    private JTextField   field;

    public InputDialog(final int flags, final String title, final String message, final String defaultText, final Icon icon, final String okText, final String cancelText) {
        super(flags, title, icon, okText, cancelText);
        this.message = message;
        this.defaultText = defaultText;
    }

    @Override
    protected JComponent layoutDialogContent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(message));
        panel.add(field = new JTextField(defaultText, 30));
        return panel;
    }

    @Override
    public String getReturnValue() {
        return field == null ? defaultText : field.getText();
    }
}

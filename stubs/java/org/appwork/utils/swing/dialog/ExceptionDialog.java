package org.appwork.utils.swing.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/** Replacement for the maker's exception dialog: a message with details below it. */
public class ExceptionDialog extends AbstractDialog<Integer> {

    private final String message;
    private String       more;
    private boolean      expanded;

    public ExceptionDialog(final int flags, final String title, final String message, final Throwable exception, final String okText, final String cancelText) {
        super(flags, title, UIManager.getIcon("OptionPane.errorIcon"), okText, cancelText);
        this.message = message;
        final StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        more = trace.toString();
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    /** Details shown in place of the stack trace. */
    public void setMore(final String more) {
        this.more = more;
    }

    @Override
    protected JComponent layoutDialogContent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(text(message));
        final JTextArea details = new JTextArea(more, expanded ? 15 : 4, 60);
        details.setEditable(false);
        panel.add(new JScrollPane(details));
        return panel;
    }

    @Override
    public Integer getReturnValue() {
        return getReturnmask();
    }
}

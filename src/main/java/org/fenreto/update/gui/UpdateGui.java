/*
 * A small centred frame holding one padded label whose text setStatus replaces. Closing the frame
 * only hides it, so the same window can be shown again.
 */
package org.fenreto.update.gui;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** The update window: one status line. */
public class UpdateGui extends JFrame {

    private final JLabel status = new JLabel("FenreTo Update");

    public UpdateGui() {
        super("FenreTo Update");
        status.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(status);
        setSize(420, 120);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void setStatus(final String text) {
        status.setText(text);
    }
}

package jd.gui.swing.jdgui.menu.actions.sendlogs;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import org.appwork.utils.Application;

/** Stand-in for the application's log sender: it tells which log folder it would send. */
public class LogAction {

    public void actionPerformed(final ActionEvent e) {
        final String message = "LogAction: would send the logs in " + Application.getResource("logs");
        System.out.println(message);
        Logger.getLogger(LogAction.class.getName()).info(message);
    }
}

/*
 * A shared instance that remembers the application id given to setHandler. When told a revision is
 * ready, it shows a confirm dialog with a one-minute countdown. A normal return leads to
 * directRestart with a forced request; any dialog exception returns without restarting.
 */
package org.fenreto.updatev2;

import org.appwork.utils.swing.dialog.ConfirmDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.fenreto.update.UpdateManager;

/** Handles updates while the application runs: asks to restart and restarts on OK. */
public class UpdateController {

    private static final UpdateController INSTANCE = new UpdateController();
    private String                        appId;

    public static UpdateController getInstance() {
        return INSTANCE;
    }

    public void setHandler(final UpdateManager manager, final UpdateSettings settings, final String appId, final String updaterId) {
        this.appId = appId;
    }

    /** The countdown restarts too when nobody answers. */
    public void onUpdateReady(final int revision) {
        final ConfirmDialog dialog = new ConfirmDialog(Dialog.STYLE_SHOW_COUNTDOWN, appId + " Update", "Revision " + revision + " is ready to install. Restart " + appId + " now?", null, "Restart now", "Later");
        dialog.setTimeout(60 * 1000);
        try {
            Dialog.getInstance().showDialog(dialog);
        } catch (final Exception e) {
            // A cancel arrives as an exception from showDialog, so reaching the restart line means
            // the dialog closed without one.
            return;
        }
        RestartController.getInstance().directRestart(new ForcedRestartRequest());
    }
}

package org.appwork.shutdown;

import java.util.logging.Logger;

/**
 * Replacement for the maker's shutdown controller. A request is logged; a forced one ends the JVM
 * with status 0, any other returns to the caller, which exits itself.
 */
public class ShutdownController {

    private static final ShutdownController INSTANCE = new ShutdownController();

    public static ShutdownController getInstance() {
        return INSTANCE;
    }

    public void requestShutdown() {
        requestShutdown(false);
    }

    public void requestShutdown(final boolean silent) {
        Logger.getLogger(ShutdownController.class.getName()).info("Shutdown requested" + (silent ? " (silent)" : ""));
    }

    public void requestShutdown(final ShutdownRequest request) {
        Logger.getLogger(ShutdownController.class.getName()).info("Shutdown requested: " + request.getClass().getSimpleName());
        if (request.isForced()) {
            System.exit(0);
        }
    }
}

package org.fenreto.updatev2;

import org.appwork.shutdown.ShutdownRequest;

/** Ends the JVM at once. */
public class ForcedShutdown implements ShutdownRequest {

    @Override
    public boolean isForced() {
        return true;
    }
}

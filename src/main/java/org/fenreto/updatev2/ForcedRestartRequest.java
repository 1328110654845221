package org.fenreto.updatev2;

import org.appwork.shutdown.ShutdownRequest;

/** Ends the JVM once the new instance is started. */
public class ForcedRestartRequest implements ShutdownRequest {

    @Override
    public boolean isForced() {
        return true;
    }
}

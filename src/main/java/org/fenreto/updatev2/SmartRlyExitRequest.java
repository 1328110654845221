package org.fenreto.updatev2;

import org.appwork.shutdown.ShutdownRequest;

/** Asks for an exit and leaves it to the caller. */
public class SmartRlyExitRequest implements ShutdownRequest {

    @Override
    public boolean isForced() {
        return false;
    }
}

package org.appwork.shutdown;

/** Replacement for the maker's shutdown request: a forced one ends the JVM. */
public interface ShutdownRequest {

    boolean isForced();
}

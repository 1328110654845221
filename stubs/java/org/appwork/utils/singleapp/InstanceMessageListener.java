package org.appwork.utils.singleapp;

/** Replacement for the maker's listener for args forwarded by a second instance. */
public interface InstanceMessageListener {

    void parseMessage(String[] message);
}

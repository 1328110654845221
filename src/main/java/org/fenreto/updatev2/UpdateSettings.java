/*
 * A config interface backed by the JSON store. The getter and setter pairs are persisted values;
 * the default methods supply fixed values that enable both the proxy dialog and automatic checks.
 */
package org.fenreto.updatev2;

import org.appwork.storage.config.ConfigInterface;

/** The updater's settings, stored in cfg/org.fenreto.updatev2.UpdateSettings.json. */
public interface UpdateSettings extends ConfigInterface {

    /**
     * ConnectionTest sets this more than a week into the past to make the proxy dialog appear.
     */
    long getLastSuccessfulConnection();

    void setLastSuccessfulConnection(long time);

    default boolean isProxyDialogOnNoConnectionEnabled() {
        return true;
    }

    default boolean isAutoUpdateCheckEnabled() {
        return true;
    }

    long getLastST();

    void setLastST(long time);

    String getSTID();

    void setSTID(String id);

    default String getUpdateServerURL() {
        return "http://service.example/";
    }
}

package org.fenreto.updatev2;

import java.util.ArrayList;

import org.appwork.storage.config.ConfigInterface;

/** The user's proxies, stored in cfg/org.fenreto.settings.InternetConnectionSettings.json. */
public interface InternetConnectionSettings extends ConfigInterface {

    ArrayList<ProxyData> getCustomProxyList();
}

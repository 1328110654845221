package org.appwork.storage.config;

import java.lang.reflect.Proxy;
import java.util.HashMap;

/** Replacement for the maker's settings factory: one proxy per path, stored in <root>/<path>.json. */
public class JsonConfig {

    private static final HashMap<String, Object> CACHE = new HashMap<String, Object>();

    public static <T extends ConfigInterface> T create(final Class<T> configInterface) {
        return create("cfg/" + configInterface.getName(), configInterface);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends ConfigInterface> T create(final String path, final Class<T> configInterface) {
        Object ret = CACHE.get(path);
        if (ret == null) {
            ret = Proxy.newProxyInstance(configInterface.getClassLoader(), new Class<?>[] { configInterface }, new StorageHandler<T>(path));
            CACHE.put(path, ret);
        }
        return (T) ret;
    }
}

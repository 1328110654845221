package org.appwork.storage.config;

/** Replacement for the maker's settings interface: every settings interface extends it. */
public interface ConfigInterface {

    StorageHandler<?> _getStorageHandler();
}

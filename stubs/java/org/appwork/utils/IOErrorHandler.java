package org.appwork.utils;

import java.io.File;
import java.io.InputStream;

/** Replacement for the maker's IO error callback, told of every failed IO call before it is rethrown. */
public interface IOErrorHandler {

    void onWriteException(Throwable e, File file, byte[] data);

    void onCopyException(Throwable e, File in, File out);

    void onReadStreamException(Throwable e, InputStream fis);
}

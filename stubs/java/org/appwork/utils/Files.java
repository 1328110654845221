package org.appwork.utils;

import java.io.File;
import java.io.IOException;

/** Replacement for the maker's file helper. */
public class Files {

    public static void deleteRecursiv(final File file) throws IOException {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursiv(child);
            }
        }
        if (file.exists() && !file.delete()) { throw new IOException("Could not delete " + file); }
    }
}

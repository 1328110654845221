package org.appwork.updatesys.client.install;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.appwork.utils.Files;
import org.appwork.utils.IO;

/** Replacement for the maker's backup: copies each file before it is replaced or removed. */
public class BackupFileWriter {

    private final File            folder;
    /** Pairs of original and copy; a null copy means the file did not exist. */
    private final ArrayList<File[]> entries = new ArrayList<File[]>();

    public BackupFileWriter(final File folder) {
        this.folder = folder;
    }

    public void backup(final File file) throws IOException {
        File copy = null;
        if (file.isFile()) {
            copy = new File(folder, String.valueOf(entries.size()));
            IO.copyFile(file, copy);
        }
        entries.add(new File[] { file, copy });
    }

    /** Puts every backed up file back, newest first, and removes files that were new. */
    public void restore() throws IOException {
        for (int i = entries.size() - 1; i >= 0; i--) {
            final File[] e = entries.get(i);
            if (e[1] != null) {
                IO.copyFile(e[1], e[0]);
            } else {
                Files.deleteRecursiv(e[0]);
            }
        }
        cleanUp();
    }

    public void cleanUp() throws IOException {
        Files.deleteRecursiv(folder);
    }
}

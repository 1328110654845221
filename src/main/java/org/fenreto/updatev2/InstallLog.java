package org.fenreto.updatev2;

import java.util.ArrayList;
import java.util.List;

/** The paths that one package installation wrote or removed, in order. */
public class InstallLog {

    private final ArrayList<String> entries = new ArrayList<String>();

    public void add(final String path) {
        entries.add(path);
    }

    public List<String> getModifiedRestartRequiredFiles() {
        return entries;
    }
}

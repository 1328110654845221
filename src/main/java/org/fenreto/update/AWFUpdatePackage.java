package org.fenreto.update;

import java.io.File;

/** A pending update package under tmp/update: it takes the installation from sRev to dRev. */
public class AWFUpdatePackage {

    private final File file;
    private final int  dRev;
    private final int  sRev;
    private final long createTime;

    public AWFUpdatePackage(final File file, final int dRev, final int sRev, final long createTime) {
        this.file = file;
        this.dRev = dRev;
        this.sRev = sRev;
        this.createTime = createTime;
    }

    public File getFile() {
        return file;
    }

    public int getdRev() {
        return dRev;
    }

    public int getsRev() {
        return sRev;
    }

    public long getCreateTime() {
        return createTime;
    }
}

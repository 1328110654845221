/*
 * Extends the update client to record each installed, removed or jar-patched path in an
 * InstallLog, which is replaced with an empty one before every package installation. When the
 * revision is written, it creates an empty marker file under tmp/update instead. The marker's name
 * carries the destination revision, the source revision and the creation time.
 * getAWFFilesToInstall parses those names back and links the files into a chain that starts at the
 * lowest source revision. readRevision raises the stored revision to the end of that chain, as
 * long as the chain can start from it.
 */
package org.fenreto.update;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appwork.updatesys.client.FailedActionException;
import org.appwork.updatesys.client.ImplBuilder;
import org.appwork.updatesys.client.InstallException;
import org.appwork.updatesys.client.LocalIOException;
import org.appwork.updatesys.client.Setup;
import org.appwork.updatesys.client.UpdateClient;
import org.appwork.updatesys.client.install.BackupFileWriter;
import org.appwork.updatesys.client.install.InstallerAction;
import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.crypto.SignatureViolationException;
import org.fenreto.updatev2.InstallLog;

public class JDUpdateClient extends UpdateClient {

    private LaunchState   launchState        = LaunchState.START;
    private boolean       updaterCheckEnabled        = false;

    /**
     * Paths touched during the current installation. reset assigns a new log, so a reference
     * fetched earlier keeps only the earlier run's entries.
     */
    private InstallLog installLog;

    public InstallLog getInstallLog() {
        return installLog;
    }

    public void setUpdaterCheckEnabled(boolean updaterCheckEnabled) {
        this.updaterCheckEnabled = updaterCheckEnabled;
    }

    public JDUpdateClient(Setup setup, ImplBuilder builder) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
        super(setup, builder);
        // Starts with an empty log so the install hooks record entries from the first call.
        reset();
    }

    
    @Override
    public void runPackageInstallation(File file, boolean awfFormat) throws InterruptedException, InstallException {
 
        // Clearing before delegating makes the log hold only the paths from this package.
        reset();
        super.runPackageInstallation(file, awfFormat);

    }
    public void reset() {
        // reset the installLog
        installLog = new InstallLog();
    }

    @Override
    protected boolean isJarUpdateEntryLoggingEnabled() {
        return true;
    }

    public void cleanUp() {
    }

    @Override
    protected void internalWriteRevision() throws LocalIOException {
        // The name is key=value pairs joined by underscores, e.g. ..._dr=15_sr=12_ct=...awf, and
        // getAWFFilesToInstall reads dr, sr and ct back from it. readRevision here is the
        // overriding version, so sr already includes pending packages.
        File dummyFile = Application.getResource("tmp/update/id=" + getSetup().getApplicationIdentifier() + "_jm=" + false + "_dr=" + getDestRevision() + "_sr=" + readRevision() + "_ct=" + System.currentTimeMillis() + ".awf");

        // A file with the same name is left alone. A false from createNewFile and an IOException
        // both surface as LocalIOException.
        if (dummyFile.exists() == false) {
            try {
                if (dummyFile.createNewFile() == false) {

                    throw new LocalIOException("Could not create File", dummyFile);
                }
            } catch (IOException e) {

                throw LocalIOException.getInstance(e);
            }
        }
    }

    public List<AWFUpdatePackage> getAWFFilesToInstall() {
        // listFiles returns null when the folder is absent or unreadable, which leads to an empty
        // list below.
        File[] awfs = Application.getResource("tmp/update").listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {

                return new File(dir, name).isFile() && name.endsWith(".awf");
            }

        });

        // -2 means no valid package has been seen yet. The min < -1 test lets the first valid file
        // replace it.
        int min = -2;
        HashMap<Integer, AWFUpdatePackage> map = new HashMap<Integer, AWFUpdatePackage>();
        if (awfs != null) {
            for (File awf : awfs) {

                int sRevision = -2;
                int dRevision = -2;
                long timestamp = -2;

                try {
                    // Drops the four-character .awf suffix, splits on underscores and reads only
                    // the dr, sr and ct keys. A pair without '=' or with a non-numeric value
                    // throws and ends in the catch.
                    for (String keyvalue : awf.getName().substring(0, awf.getName().length() - 4).split("_")) {
                        String[] split = keyvalue.split("=");
                        if ("dr".equals(split[0])) {

                            dRevision = Integer.parseInt(split[1]);
                        } else if ("sr".equals(split[0])) {

                            sRevision = Integer.parseInt(split[1]);
                        } else if ("ct".equals(split[0])) {

                            timestamp = Long.parseLong(split[1]);
                        }

                    }
                    // A value still at -2 means the key was missing, so the name is rejected.
                    if (sRevision < -1 || dRevision < -1 || timestamp < 0) {
                        throw new Exception("Invalid Naming: " + awf.getName());
                    }

                    AWFUpdatePackage awfp = new AWFUpdatePackage(awf, dRevision, sRevision, timestamp);

                    if (sRevision < min || min < -1) {
                        min = sRevision;
                    }

                    // Covers every revision from sr through dr inclusive. Where two packages claim
                    // one revision, the higher dr wins, and on equal dr the later or equal create
                    // time wins. Example: A 10→12 and B 12→15 give 10 and 11 → A, and 12 through
                    // 15 → B.
                    for (int i = sRevision; i < dRevision + 1; i++) {

                        AWFUpdatePackage g = map.get(i);
                        if (g == null) {
                            map.put(i, awfp);
                        } else if (g.getdRev() == awfp.getdRev() ? g.getCreateTime() <= awfp.getCreateTime() : g.getdRev() <= awfp.getdRev()) {
                            map.put(i, awfp);
                        }
                    }

                } catch (Exception e) {

                    // Any file whose name cannot be parsed is deleted, so the next scan does not
                    // meet it again.
                    awf.delete();
                    e.printStackTrace();
                }

            }

        }

        ArrayList<AWFUpdatePackage> ret = new ArrayList<AWFUpdatePackage>();
        // Walks from the lowest sr, jumping to each package's dr. With the example above it visits
        // 10→A, then 12→B, then 15→B again, which is not added twice. It stops there because 15
        // equals B's dr. A revision missing from the map also ends the walk.
        while (true) {
            AWFUpdatePackage awfp = map.get(min);
            if (awfp == null) {
                break;
            }
            if (ret.size() == 0 || awfp != ret.get(ret.size() - 1)) {
                ret.add(awfp);
            }

            if (min == awfp.getdRev()) {
                break;
            }

            min = awfp.getdRev();

        }

        return ret;
    }

    /**
     * Reads only the stored revision, skipping the pending-package adjustment below.
     */
    public int readSuperRevision() {
        return super.readRevision();
    }

    @Override
    public int readRevision() {

        int revision = super.readRevision();

        // pending .awf update packages
        List<AWFUpdatePackage> lst = getAWFFilesToInstall();

        if (lst.size() == 0) {
            return revision;
        }
        // A chain that starts above the stored revision cannot apply to it, so the stored value
        // stands. Otherwise, e.g. stored 10 and chain 10→12→15, the result is 15.
        if (lst.get(0).getsRev() > revision) {

            return revision;

        }

        return Math.max(lst.get(lst.size() - 1).getdRev(), revision);

    }

    @Override
    protected ArrayList<InstallerAction> installFile(BackupFileWriter backuplist, InputStream input, String relPath, String signature) throws FailedActionException {
        // The path is recorded before the base installation runs, so it stays in the log even if
        // that installation throws.
        if (installLog != null) {
            installLog.add(relPath);
        }
        return super.installFile(backuplist, input, relPath, signature);
    }

    @Override
    protected void removeFile(BackupFileWriter backuplist, InputStream input, String relPath) throws IOException, SignatureViolationException {
        if (installLog != null) {
            installLog.add(relPath);
        }
        super.removeFile(backuplist, input, relPath);
    }

    @Override
    protected void installJarDif(String relPath, String filename) {

        if (installLog != null) {
            // Jar diff entries carry a "JD: " prefix and are joined as path/filename, which sets
            // them apart from whole-file entries.
            installLog.add("JD: " + relPath + "/" + filename);
        }

    }

    @Override
    protected void installFolder(BackupFileWriter backuplist, String relPath, String signature, boolean validateSignature) throws FailedActionException {

        super.installFolder(backuplist, relPath, signature, validateSignature);
    }

    @Override
    protected void installJar(BackupFileWriter backuplist, InputStream input, String relPath, String signature, String jarSignature) throws FailedActionException {
        if (installLog != null) {
            installLog.add(relPath);
        }
        super.installJar(backuplist, input, relPath, signature, jarSignature);
    }

    public void setLaunchState(LaunchState state) {
        this.launchState = state;
    }

    public boolean isUpdaterCheckEnabled() {
        return updaterCheckEnabled;
    }

    protected boolean isFileListSupportEnabled() {
        return super.isFileListSupportEnabled();
    }

    public void writeSuperRevision(int revision) throws LocalIOException {
        try {
            // Writes the bare decimal number as UTF-8 text straight to the revision file, without
            // a marker file. Any failure becomes a LocalIOException.
            IO.secureWrite(getRevisionFile(), ("" + revision).getBytes("UTF-8"));
        } catch (Exception e) {
            throw LocalIOException.getInstance(e);
        }
    }

}

package org.appwork.updatesys.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.appwork.updatesys.client.defaultimpl.http.DefaultHttpClient;
import org.appwork.updatesys.client.install.BackupFileWriter;
import org.appwork.updatesys.client.install.InstallerAction;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.IO;
import org.appwork.utils.Regex;
import org.appwork.utils.crypto.SignatureViolationException;

/**
 * Replacement for the maker's update client: the stored revision, the HTTP client and the package
 * installer.
 */
public class UpdateClient {

    private final Setup             setup;
    private final DefaultHttpClient httpClient;
    private int                     destRevision = -1;

    public UpdateClient(final Setup setup, final ImplBuilder builder) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
        this.setup = setup;
        httpClient = new DefaultHttpClient(builder.getProxySelector());
    }

    public Setup getSetup() {
        return setup;
    }

    public DefaultHttpClient getHttpClientInterface() {
        return httpClient;
    }

    public File getRevisionFile() {
        return Application.getResource("update/versioninfo/" + setup.getApplicationIdentifier() + "/rev");
    }

    /** The stored revision; -1 when missing or not a number. */
    public int readRevision() {
        try {
            return getRevisionFile().isFile() ? Integer.parseInt(IO.readFileToString(getRevisionFile()).trim()) : -1;
        } catch (final Exception e) {
            return -1;
        }
    }

    public void setDestRevision(final int destRevision) {
        this.destRevision = destRevision;
    }

    public int getDestRevision() {
        return destRevision;
    }

    protected void internalWriteRevision() throws LocalIOException {
        try {
            IO.secureWrite(getRevisionFile(), String.valueOf(destRevision).getBytes(StandardCharsets.UTF_8));
        } catch (final IOException e) {
            throw LocalIOException.getInstance(e);
        }
    }

    protected boolean isJarUpdateEntryLoggingEnabled() {
        return false;
    }

    protected boolean isFileListSupportEnabled() {
        return false;
    }

    /**
     * Installs the zip's entries in order: folders, jars, the .remove list (relative paths, one a
     * line) and other files. Any failure restores the backups.
     */
    public void runPackageInstallation(final File file, final boolean awfFormat) throws InterruptedException, InstallException {
        final BackupFileWriter backup = new BackupFileWriter(Application.getResource("tmp/backup/" + System.currentTimeMillis()));
        try (ZipFile zip = new ZipFile(file)) {
            for (final Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                final ZipEntry entry = entries.nextElement();
                final String name = entry.getName();
                if (entry.isDirectory()) {
                    installFolder(backup, name.substring(0, name.length() - 1), null, false);
                } else if (name.endsWith(".jar")) {
                    installJar(backup, zip.getInputStream(entry), name, null, null);
                } else if (name.equals(".remove")) {
                    for (final String rel : Regex.getLines(IO.readInputStreamToString(zip.getInputStream(entry)))) {
                        if (Application.getResource(rel).exists()) {
                            removeFile(backup, null, rel);
                        }
                    }
                } else {
                    installFile(backup, zip.getInputStream(entry), name, null);
                }
            }
            backup.cleanUp();
        } catch (final Exception e) {
            try {
                backup.restore();
            } catch (final IOException e1) {
                e.addSuppressed(e1);
            }
            throw new InstallException(e);
        }
    }

    private void write(final BackupFileWriter backuplist, final InputStream input, final String relPath) throws FailedActionException {
        try {
            final File dest = Application.getResource(relPath);
            backuplist.backup(dest);
            dest.getParentFile().mkdirs();
            java.nio.file.Files.copy(input, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            throw new FailedActionException(e);
        }
    }

    protected ArrayList<InstallerAction> installFile(final BackupFileWriter backuplist, final InputStream input, final String relPath, final String signature) throws FailedActionException {
        write(backuplist, input, relPath);
        return new ArrayList<InstallerAction>();
    }

    /** Writes the jar; with jar entry logging enabled, hands each entry of the new jar to installJarDif. */
    protected void installJar(final BackupFileWriter backuplist, final InputStream input, final String relPath, final String signature, final String jarSignature) throws FailedActionException {
        write(backuplist, input, relPath);
        if (isJarUpdateEntryLoggingEnabled()) {
            try (ZipFile jar = new ZipFile(Application.getResource(relPath))) {
                for (final Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    installJarDif(relPath, entries.nextElement().getName());
                }
            } catch (final IOException e) {
                throw new FailedActionException(e);
            }
        }
    }

    /** Hook for each entry of an installed jar. */
    protected void installJarDif(final String relPath, final String filename) {
    }

    protected void installFolder(final BackupFileWriter backuplist, final String relPath, final String signature, final boolean validateSignature) throws FailedActionException {
        Application.getResource(relPath).mkdirs();
    }

    protected void removeFile(final BackupFileWriter backuplist, final InputStream input, final String relPath) throws IOException, SignatureViolationException {
        final File file = Application.getResource(relPath);
        backuplist.backup(file);
        Files.deleteRecursiv(file);
    }
}

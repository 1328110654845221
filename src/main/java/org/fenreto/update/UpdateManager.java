/*
 * Builds one update client with its setup, registers itself with the shared ProxySelector and runs
 * checks on a single background thread. runUpdateCheck starts runUpdate, which sends the current
 * revision and extension sets to the server, downloads a package into tmp/update, and then either
 * installs it or leaves it pending, depending on launchState. finish installs pending packages at
 * the next start and keeps the stored revision in step. setStatus and setGuiVisible mirror
 * progress to the log and, when possible, to the Swing window.
 */
package org.fenreto.update;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.appwork.updatesys.client.ImplBuilder;
import org.appwork.updatesys.client.Setup;
import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.logging2.LogSource;
import org.fenreto.logging.LogController;
import org.fenreto.update.gui.UpdateGui;
import org.fenreto.updatev2.InstallLog;
import org.fenreto.updatev2.UpdateController;
import org.fenreto.updatev2.UpdateSettings;

/**
 * Runs update checks against the update server, installs packages at once before the application
 * runs and keeps them pending while it runs, and installs the pending chain at the next start.
 */
public class UpdateManager {

    private final UpdateSettings        settings;
    private final Setup                 clientSetup;
    private final JDUpdateClient        client;
    private final LogSource             logger      = LogController.getInstance().getLogger(UpdateManager.class.getName());
    private final ArrayList<InstallLog> installLogs = new ArrayList<InstallLog>();
    /** The extensions that the next update run should leave installed. */
    private final TreeSet<String>       wantedExtensions;
    private volatile long               latestUpdateCheck;
    private boolean                     restartEnabled;
    private boolean                     forceUpdateFlag;
    private boolean                     guiless;
    private boolean                     debugMode;
    private volatile boolean            guiVisible;
    private UpdateController            handler;
    /**
     * Volatile because the update thread reads it in runUpdate while setLaunchState may change it
     * from another thread.
     */
    private volatile LaunchState        launchState = LaunchState.START;
    private UpdateGui                   gui;
    private Thread                      updateThread;

    /**
     * wantedExtensions starts as a copy of what is installed, so a check made before any install
     * or uninstall call asks for no extension change.
     */
    public UpdateManager(final UpdateSettings settings) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
        this.settings = settings;
        clientSetup = new Setup("FenreTo", "Updater");
        client = new JDUpdateClient(clientSetup, new ImplBuilder(ProxySelector.getInstance()));
        ProxySelector.getInstance().setUpdateManager(this);
        wantedExtensions = getInstalledExtensions();
    }

    /** The ids of the extensions/<id>.jar files. */
    private TreeSet<String> getInstalledExtensions() {
        final TreeSet<String> ret = new TreeSet<String>();
        final File[] jars = Application.getResource("extensions").listFiles();
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // set. Cutting four characters turns "abc.jar" into "abc".
        for (final File jar : jars == null ? new File[0] : jars) {
            if (jar.getName().endsWith(".jar")) {
                ret.add(jar.getName().substring(0, jar.getName().length() - 4));
            }
        }
        return ret;
    }

    public synchronized void installExtension(final String[] ids) {
        wantedExtensions.addAll(Arrays.asList(ids));
    }

    public synchronized void uninstallExtension(final String[] ids) {
        wantedExtensions.removeAll(Arrays.asList(ids));
    }

    /** Starts one update run on its own thread, unless one runs already. */
    public synchronized void runUpdateCheck(final boolean manual) {
        // A second call while the thread is alive is dropped entirely, and latestUpdateCheck is
        // not updated.
        if (updateThread != null && updateThread.isAlive()) { return; }
        latestUpdateCheck = System.currentTimeMillis();
        logger.info("Update check, manual: " + manual);
        updateThread = new Thread("UpdateCheck") {
            @Override
            public void run() {
                runUpdate();
            }
        };
        updateThread.start();
    }

    public void waitForUpdate() throws InterruptedException {
        final Thread thread = updateThread;
        if (thread != null) {
            thread.join();
        }
    }

    private void runUpdate() {
        try {
            final int rev = client.readRevision();
            final TreeSet<String> installed = getInstalledExtensions();
            final TreeSet<String> wanted;
            synchronized (this) {
                // The set is copied under the lock so that installExtension and uninstallExtension
                // can change it while the request is built.
                wanted = new TreeSet<String>(wantedExtensions);
            }
            final String query = "id=" + clientSetup.getApplicationIdentifier() + "&rev=" + rev + "&installed=" + URLEncoder.encode(String.join(",", installed), "UTF-8") + "&ext=" + URLEncoder.encode(String.join(",", wanted), "UTF-8");
            setStatus("Checking for updates");
            // The reply body must be a plain integer, surrounding whitespace allowed. Anything
            // else throws NumberFormatException and ends in the catch below.
            final int latest = Integer.parseInt(new String(request("update?" + query), StandardCharsets.UTF_8).trim());
            // TreeSet equality ignores order. The download is skipped only when the revision
            // matches and the wanted set is exactly the installed set; for example rev 5, latest
            // 5, wanted {a}, installed {} still downloads.
            if (latest == rev && wanted.equals(installed)) {
                setStatus("Revision " + rev + " is up to date");
                return;
            }
            setStatus("Downloading revision " + latest);
            // The name carries the target revision as dr, the current revision as sr and the
            // creation time as ct, the same three values an AWFUpdatePackage holds.
            final File file = Application.getResource("tmp/update/id=" + clientSetup.getApplicationIdentifier() + "_jm=false_dr=" + latest + "_sr=" + rev + "_ct=" + System.currentTimeMillis() + ".awf");
            IO.secureWrite(file, request("package?" + query));
            // Before the application runs, the package is installed at once. Once it runs, the
            // file stays in tmp/update for finish at the next start, and the handler is told only
            // when restarts are enabled.
            if (launchState != LaunchState.JD_RUNNING) {
                setStatus("Installing revision " + latest);
                client.setDestRevision(latest);
                install(file);
                // The new revision is written only after install returned, so a failed install
                // leaves the old revision in place.
                client.internalWriteRevision();
                setStatus("Installed revision " + latest);
            } else if (restartEnabled && handler != null) {
                handler.onUpdateReady(latest);
            }
        } catch (final Throwable e) {
            logger.log(e);
            setStatus("Update failed: " + e);
        } finally {
            // Runs on every outcome, so the window is hidden even after an early return or a
            // failure.
            setGuiVisible(false, false);
        }
    }

    private byte[] request(final String path) throws IOException {
        final byte[] reply = client.getHttpClientInterface().get(new URL(settings.getUpdateServerURL() + path));
        if (debugMode) {
            logger.info("Reply to " + path + ": " + (path.startsWith("update") ? new String(reply, StandardCharsets.UTF_8) : reply.length + " bytes"));
        }
        return reply;
    }

    /** Installs one package, keeps its install log and deletes the package. */
    private void install(final File file) throws Exception {
        client.runPackageInstallation(file, true);
        final InstallLog log = client.getInstallLog();
        installLogs.add(log);
        if (debugMode) {
            logger.info("Install log of " + file.getName() + ": " + log.getModifiedRestartRequiredFiles());
        }
        // The file is deleted only after a successful installation; if runPackageInstallation
        // throws, it stays.
        file.delete();
    }

    /** Installs the pending packages of tmp/update in chain order, as readRevision counts them. */
    public void finish(final boolean showGui) {
        final List<AWFUpdatePackage> packages = client.getAWFFilesToInstall();
        // The chain must start at or below the stored revision. With stored 10 and a first package
        // whose sr is 12, nothing is installed and the files are kept.
        if (packages.isEmpty() || packages.get(0).getsRev() > client.readSuperRevision()) { return; }
        final boolean show = showGui && !guiless;
        if (show) {
            setGuiVisible(true, true);
        }
        try {
            for (final AWFUpdatePackage p : packages) {
                // A package that ends at or below the stored revision is spent: only dropped.
                if (p.getdRev() > client.readSuperRevision()) {
                    setStatus("Installing revision " + p.getdRev());
                    // An empty file only advances the stored revision; nothing is installed.
                    if (p.getFile().length() > 0) {
                        install(p.getFile());
                    }
                    // Writing after each package keeps progress when a later one fails. For
                    // example, with stored 10 and packages 10→11 and 11→12, a failure in the
                    // second leaves 11.
                    client.writeSuperRevision(p.getdRev());
                }
                p.getFile().delete();
            }
        } catch (final Exception e) {
            // The first failure ends the loop, so that package and every later one stay on disk
            // for another attempt.
            logger.log(e);
        } finally {
            if (show) {
                setGuiVisible(false, false);
            }
        }
    }

    public void onSelfUpdateSuccessful() {
        logger.info("Self update successful, revision " + client.readRevision());
    }

    public void setGuiVisible(final boolean visible, final boolean toFront) {
        // In guiless mode this does nothing, so guiVisible stays false and setStatus never touches
        // the window.
        if (guiless) { return; }
        guiVisible = visible;
        if (GraphicsEnvironment.isHeadless()) { return; }
        // Window work runs on the event dispatch thread, and the window is created there on first
        // use, so gui is only touched on that thread.
        SwingUtilities.invokeLater(() -> {
            if (gui == null) {
                gui = new UpdateGui();
            }
            gui.setVisible(visible);
            if (toFront) {
                gui.toFront();
            }
        });
    }

    private void setStatus(final String text) {
        logger.info(text);
        // The status is always logged. The window line changes only while the window is flagged
        // visible and a display exists.
        if (guiVisible && !GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(() -> {
                if (gui != null) {
                    gui.setStatus(text);
                }
            });
        }
    }

    public boolean isGuiVisible() {
        return guiVisible;
    }

    public JDUpdateClient getClient() {
        return client;
    }

    public Setup getClientSetup() {
        return clientSetup;
    }

    public UpdateSettings getSettings() {
        return settings;
    }

    public List<InstallLog> getInstallLogs() {
        return installLogs;
    }

    public long getLatestUpdateCheck() {
        return latestUpdateCheck;
    }

    public boolean isForceUpdateFlag() {
        return forceUpdateFlag;
    }

    public void setForceUpdateFlag(final boolean forceUpdateFlag) {
        this.forceUpdateFlag = forceUpdateFlag;
    }

    public boolean isGuiless() {
        return guiless;
    }

    public void setGuiless(final boolean guiless) {
        this.guiless = guiless;
    }

    public void setRestartEnabled(final boolean restartEnabled) {
        this.restartEnabled = restartEnabled;
    }

    public void setDebugMode(final boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setHandler(final UpdateController handler) {
        this.handler = handler;
    }

    public void setLaunchState(final LaunchState launchState) {
        this.launchState = launchState;
        client.setLaunchState(launchState);
    }
}

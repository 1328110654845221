/*
 * A shared instance that, on each run, builds its own update client, collects the stored revision
 * and the names of the pending package files into one line, and reports that line.
 */
package org.fenreto.update.lastchance;

import org.appwork.updatesys.client.ImplBuilder;
import org.appwork.updatesys.client.Setup;
import org.appwork.utils.logging2.LogSource;
import org.fenreto.update.AWFUpdatePackage;
import org.fenreto.update.JDUpdateClient;
import org.fenreto.update.ProxySelector;

/** Logs the state of the installation: the stored revision and the pending update packages. */
public class LastChanceManager {

    private static final LastChanceManager INSTANCE = new LastChanceManager();
    private LogSource                      logger;
    private boolean                        selfTest;

    public static LastChanceManager getInstance() {
        return INSTANCE;
    }

    public void setLogger(final LogSource logger) {
        this.logger = logger;
    }

    public void setSelfTest(final boolean selfTest) {
        this.selfTest = selfTest;
    }

    public void run() {
        final StringBuilder sb = new StringBuilder();
        try {
            final JDUpdateClient client = new JDUpdateClient(new Setup("FenreTo", "Updater"), new ImplBuilder(ProxySelector.getInstance()));
            // If a read throws, the failure text is appended after whatever was already collected,
            // so the line may hold a partial list.
            sb.append("LastChance: stored revision ").append(client.readSuperRevision()).append(", pending packages:");
            for (final AWFUpdatePackage p : client.getAWFFilesToInstall()) {
                sb.append(' ').append(p.getFile().getName());
            }
        } catch (final Throwable e) {
            sb.append("LastChance failed: ").append(e);
        }
        if (logger != null) {
            logger.info(sb.toString());
        }
        // With a logger set, self-test mode also writes the line to standard output; without a
        // logger, standard output is the only place it goes.
        if (selfTest || logger == null) {
            System.out.println(sb);
        }
    }
}

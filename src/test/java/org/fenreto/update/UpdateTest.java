/*
 * Exercises the update manager end to end against a local update server serving revision folders
 * from a temporary repo. The tests share the static repo, manager and client and run in name
 * order, so each test starts from the installed files, revisions and install logs that the earlier
 * ones left. They cover installing before launch versus while running, extension install and
 * removal, choosing pending packages from tmp/update, and the self-test output.
 */
package org.fenreto.update;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.appwork.storage.config.JsonConfig;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.IO;
import org.fenreto.TestRoot;
import org.fenreto.update.launcher.SelfTest;
import org.fenreto.updatev2.UpdateSettings;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import updateserver.UpdateServer;

/**
 * Name order is required: a_ creates the repo, manager and client, and every later test relies on
 * them and on the revisions already installed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {

    private static File          repo;
    private static UpdateManager manager;
    private static JDUpdateClient client;

    /**
     * Resolves a path under the application root, where installed files, config and tmp/update are
     * checked.
     */
    private static File file(final String rel) {
        return Application.getResource(rel);
    }

    /**
     * Builds repo folder n with a.txt holding a, extensions/x.jar holding one entry named "x"+n,
     * and each extra path holding its own path plus n, for example "libs/laf/l.txt1" for revision
     * 1.
     */
    private static void revision(final int n, final String a, final String... more) throws Exception {
        TestRoot.write(new File(repo, n + "/a.txt"), a);
        TestRoot.zip(new File(repo, n + "/extensions/x.jar"), "x" + n);
        for (final String rel : more) {
            TestRoot.write(new File(repo, n + "/" + rel), rel + n);
        }
    }

    /**
     * Waiting after the check makes the following assertions see a finished install.
     */
    private static void update() throws Exception {
        manager.runUpdateCheck(false);
        manager.waitForUpdate();
    }

    @Test
    public void a_updateBeforeLaunchInstallsAtOnceAndFinishRecordsIt() throws Exception {
        repo = new File(TestRoot.create(), "repo");
        revision(1, "1", "gone.txt", "libs/laf/l.txt");
        // Port 0 lets the server pick a free port, which is read back for the URL; the settings
        // file must exist before JsonConfig.create below reads it.
        TestRoot.write(file("cfg/org.fenreto.updatev2.UpdateSettings.json"), "{\"updateServerURL\":\"http://127.0.0.1:" + UpdateServer.start(repo, 0, null).getAddress().getPort() + "/\"}");
        manager = new UpdateManager(JsonConfig.create(UpdateSettings.class));
        client = manager.getClient();
        update();
        assertEquals("1", IO.readFileToString(file("a.txt")));
        // The extension jar stays uninstalled until it is requested in b_.
        assertFalse(file("extensions/x.jar").exists());
        // The super revision stays -1 until finish records the installed revision.
        assertEquals(-1, client.readSuperRevision());
        assertEquals(1, client.readRevision());
        manager.finish(false);
        assertEquals(1, client.readSuperRevision());

        // Revision 2 drops gone.txt, so installing it must delete that file, and it changes
        // libs/laf/l.txt, which must be logged as needing a restart.
        revision(2, "2", "libs/laf/l.txt");
        update();
        assertEquals("2", IO.readFileToString(file("a.txt")));
        assertFalse(file("gone.txt").exists());
        assertTrue(manager.getInstallLogs().get(1).getModifiedRestartRequiredFiles().contains("libs/laf/l.txt"));
        manager.finish(false);
    }

    @Test
    public void b_extensionsInstallAndRemove() throws Exception {
        manager.installExtension(new String[] { "x" });
        update();
        // Log index 2 is the third install; the entry names the jar plus its inner entry x2.
        assertTrue(manager.getInstallLogs().get(2).getModifiedRestartRequiredFiles().contains("JD: extensions/x.jar/x2"));
        manager.uninstallExtension(new String[] { "x" });
        update();
        assertFalse(file("extensions/x.jar").exists());
    }

    @Test
    public void c_updateWhileRunningStaysPendingUntilFinish() throws Exception {
        manager.finish(false);
        // With the application marked running, revision 3 is downloaded and counted but not
        // applied until finish.
        manager.setLaunchState(LaunchState.JD_RUNNING);
        revision(3, "3");
        update();
        assertEquals("2", IO.readFileToString(file("a.txt")));
        assertEquals(3, client.readRevision());
        manager.finish(false);
        assertEquals("3", IO.readFileToString(file("a.txt")));
        assertEquals(3, client.readSuperRevision());
        // A second finish with nothing pending leaves the super revision at 3.
        manager.finish(false);
        assertEquals(3, client.readSuperRevision());
    }

    @Test
    public void d_pendingChainFollowsHighestDestination() throws Exception {
        // Clears leftovers so only the four files below are candidates.
        Files.deleteRecursiv(file("tmp/update"));
        final File a = TestRoot.write(file("tmp/update/id=FenreTo_dr=5_sr=3_ct=1.awf"), "");
        TestRoot.write(file("tmp/update/id=FenreTo_dr=4_sr=3_ct=2.awf"), "");
        final File b = TestRoot.write(file("tmp/update/id=FenreTo_dr=9_sr=5_ct=1.awf"), "");
        final File bad = TestRoot.write(file("tmp/update/dr=9.awf"), "");
        final List<AWFUpdatePackage> chain = client.getAWFFilesToInstall();
        // From super revision 3 the sr=3 file with the higher dr (5, not 4) is chosen, then the
        // file starting at 5 leads to 9; the file without id and sr is deleted.
        assertEquals(Arrays.asList(a, b), Arrays.asList(chain.get(0).getFile(), chain.get(1).getFile()));
        assertFalse(bad.exists());
        assertEquals(9, client.readRevision());
        client.writeSuperRevision(2);
        // With nothing starting at 2, the revision falls back to the super revision.
        assertEquals(2, client.readRevision());
        Files.deleteRecursiv(file("tmp/update"));
        // Restores super revision 3 for e_.
        client.writeSuperRevision(3);
    }

    @Test
    public void e_selfTestComparesWithReference() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures stdout so the self-test verdicts can be checked.
        System.setOut(new PrintStream(out, true));
        final File reference = new File(repo, "reference");
        TestRoot.write(new File(reference, "a.txt"), "3");
        new SelfTest(manager, reference, ".").run();
        TestRoot.write(new File(reference, "a.txt"), "other");
        new SelfTest(manager, reference, ".").run();
        // a.txt holds "3" after c_, so the first run passes and the second reports the one
        // differing file.
        assertTrue(out.toString(), out.toString().endsWith("Selftest OK\nDifferent: a.txt\nSelftest failed: 1\n"));
    }
}

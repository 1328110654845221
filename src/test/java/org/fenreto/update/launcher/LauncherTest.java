/*
 * Starts the second-level launcher once, in a prepared home folder, and lets each test check one
 * effect of that launch. The setup adds a crash log, a German language setting, a classpath file
 * with one present and one missing jar, and a repo with revision 1. It also starts a local update
 * server and registers it as the default HTTP proxy. Stdout is captured before init so the
 * launcher's output can be searched.
 */
package org.fenreto.update.launcher;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.appwork.storage.config.JsonConfig;
import org.appwork.utils.singleapp.AnotherInstanceRunningException;
import org.appwork.utils.swing.dialog.ConfirmDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.DialogClosedException;
import org.fenreto.TestRoot;
import org.fenreto.update.launcher.singleinstance.SingleInstanceController;
import org.fenreto.update.locale.T;
import org.fenreto.updatev2.UpdateSettings;
import org.junit.BeforeClass;
import org.junit.Test;

import updateserver.UpdateServer;

public class LauncherTest {

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static File                        home;

    @BeforeClass
    public static void launch() throws Exception {
        home = new File(TestRoot.create(), ".jd_home");
        TestRoot.write(new File(home, "hs_err_pid7.log"), "crash report");
        TestRoot.write(new File(home, "cfg/language.json"), "\"de\"");
        TestRoot.zip(new File(home, "libs/probe.jar"), "probe.txt");
        // One entry exists and one does not; the launch must still start and put probe.jar on the
        // system class path.
        TestRoot.write(new File(home, "classpath"), "libs/probe.jar\nlibs/missing.jar\n");
        final File repo = new File(home.getParentFile(), "repo");
        TestRoot.write(new File(repo, "1/update.txt"), "1");
        final int port = UpdateServer.start(repo, 0, null).getAddress().getPort();
        // The only custom proxy is the local server marked as default, so requests sent through it
        // reach the test server.
        TestRoot.write(new File(home, "cfg/org.fenreto.settings.InternetConnectionSettings.json"), "{\"customProxyList\":[{\"proxy\":{\"type\":\"HTTP\",\"address\":\"127.0.0.1\",\"port\":" + port + "},\"defaultProxy\":true}]}");
        // Redirected before init so the "Main started" line lands in OUT.
        System.setOut(new PrintStream(OUT, true));
        SecondLevelLauncher.init(new String[] { "-n", "-forceupdate", "guiless" });
    }

    @Test
    public void launchesWithClassPathAndLanguage() {
        // The launcher prints its arguments in array form.
        assertTrue(OUT.toString().contains("Main started: [-n, -forceupdate, guiless]"));
        assertNotNull(ClassLoader.getSystemClassLoader().getResource("probe.txt"));
        // The "de" setting from cfg/language.json must select German texts.
        assertTrue(T.T.TranslationProxyDialogNoConnection("h").contains("Verbindung"));
    }

    @Test
    public void guilessForcedUpdateInstallsAndAnswersCountdownDialogs() throws Exception {
        // The forced update must have installed revision 1's update.txt into home.
        assertTrue(new File(home, "update.txt").exists());
        final ConfirmDialog countdown = new ConfirmDialog(Dialog.STYLE_SHOW_COUNTDOWN, "t", "m", null, null, null);
        // In guiless mode a countdown dialog answers at once with OK and TIMEOUT combined; a
        // dialog without countdown is closed with DialogClosedException instead.
        assertEquals(Dialog.RETURN_OK | Dialog.RETURN_TIMEOUT, (int) Dialog.getInstance().showDialog(countdown));
        try {
            Dialog.getInstance().showDialog(new ConfirmDialog(0, "t", "m", null, null, null));
            fail();
        } catch (final DialogClosedException e) {
        }
    }

    @Test
    public void crashLogMovesToLogs() {
        assertFalse(new File(home, "hs_err_pid7.log").exists());
        // The crash log must leave home and appear exactly once in logs, with a suffix added to
        // its name.
        assertTrue(new File(home, "logs").list((d, n) -> n.startsWith("hs_err_pid7.log.")).length == 1);
    }

    @Test
    public void statisticsPingGoesThroughDefaultProxyAndStoresId() throws Exception {
        final UpdateSettings settings = JsonConfig.create(UpdateSettings.class);
        // The ping runs in the background, so this polls up to 100 times at 100 ms, about 10
        // seconds, until the server's id "1" is stored.
        for (int i = 0; i < 100 && settings.getSTID() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("1", settings.getSTID());
    }

    @Test
    public void secondInstanceForwardsArgs() throws Exception {
        final List<String> received = new ArrayList<String>();
        final SingleInstanceController first = new SingleInstanceController();
        first.start();
        final SingleInstanceController second = new SingleInstanceController();
        try {
            // The first controller already holds the instance, so a second start must fail.
            second.start();
            fail();
        } catch (final AnotherInstanceRunningException e) {
        }
        assertTrue(second.sendToRunningInstance(new String[] { "a", "b" }));
        // The arguments are sent before a listener exists and must reach it as soon as it is set.
        first.setInstanceMessageListener(args -> received.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList("a", "b"), received);
    }
}

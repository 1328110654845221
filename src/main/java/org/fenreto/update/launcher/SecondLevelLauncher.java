/*
 * Runs the second launch stage: it prepares the process, applies updates and extension changes,
 * then starts the main program. The static block runs first and sets up networking, the
 * application home, a replacement JDK log manager and a global IO error handler. main calls
 * runMain, which starts a delayed last-chance thread, reacts to the jar name it was started from
 * and calls init. init parses command switches, forwards arguments to an already running instance,
 * reports JVM crash logs and drives UpdateManager through forced updates and extension installs.
 * It then loads the program and links the update manager to UpdateController; any failure ends in
 * an update attempt, an error dialog and exit status 1.
 */
package org.fenreto.update.launcher;

import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jd.gui.swing.jdgui.menu.actions.sendlogs.LogAction;

import org.appwork.app.launcher.parameterparser.CommandSwitch;
import org.appwork.app.launcher.parameterparser.ParameterParser;
import org.appwork.exceptions.WTFException;
import org.appwork.resources.AWUTheme;
import org.appwork.shutdown.ShutdownController;
import org.appwork.storage.JSonStorage;
import org.appwork.storage.TypeRef;
import org.appwork.storage.config.JsonConfig;
import org.appwork.txtresource.TranslationFactory;
import org.appwork.utils.Application;
import org.appwork.utils.BinaryLogic;
import org.appwork.utils.Files;
import org.appwork.utils.IO;
import org.appwork.utils.IOErrorHandler;
import org.appwork.utils.Regex;
import org.appwork.utils.StringUtils;
import org.appwork.utils.logging.Log;
import org.appwork.utils.logging2.LogSource;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.processes.ProcessBuilderFactory;
import org.appwork.utils.singleapp.AnotherInstanceRunningException;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.ConfirmDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.DialogCanceledException;
import org.appwork.utils.swing.dialog.DialogClosedException;
import org.appwork.utils.swing.dialog.DialogHandler;
import org.appwork.utils.swing.dialog.ExceptionDialog;
import org.fenreto.logging.ExtLogManager;
import org.fenreto.logging.LogController;
import org.fenreto.startup.Main;
import org.fenreto.update.DialogHook;
import org.fenreto.update.LaunchState;
import org.fenreto.update.UpdateManager;
import org.fenreto.update.gui.LAFManager;
import org.fenreto.update.gui.UpdateGui;
import org.fenreto.update.lastchance.LastChanceManager;
import org.fenreto.update.launcher.singleinstance.SingleInstanceController;
import org.fenreto.updatev2.ForcedRestartRequest;
import org.fenreto.updatev2.ForcedShutdown;
import org.fenreto.updatev2.InstallLog;
import org.fenreto.updatev2.RestartController;
import org.fenreto.updatev2.SmartRlyExitRequest;
import org.fenreto.updatev2.UpdateController;
import org.fenreto.updatev2.UpdateSettings;

public class SecondLevelLauncher {

    /**
     * Created in init and read later by the StartupCheck and StatisticsPing threads and by init's
     * failure path, so it is null until init has reached the settings step.
     */
    private static UpdateManager UPDATE_MANAGER;
    static {
        // These are set before any network use, because the JVM reads preferIPv4Stack when
        // networking starts up. A negative TTL of 0 stops failed DNS lookups from being cached.
        // Security.setProperty can throw under a security manager, and that failure is ignored.
        System.setProperty("java.net.preferIPv4Stack", "true");
        try {
            Security.setProperty("networkaddress.cache.negative.ttl", "0");
        } catch (final Throwable e) {
        }
        // Every later Application.getResource call resolves against the home set here, so these
        // calls come first in the class.
        Application.setApplication(".jd_home");
        Application.getRoot(SecondLevelLauncher.class);
        AWUTheme.I().setNameSpace("org/fenreto/");

        try {

            // The property has to be set before the first LogManager.getLogManager() call, because
            // the JDK picks the manager class only once. If a plain manager already exists, the
            // cast throws and the catch below swaps managers by reflection.
            System.setProperty("java.util.logging.manager", ExtLogManager.class.getName());
            final ExtLogManager extlm = (ExtLogManager) LogManager.getLogManager();
            extlm.setLogController(LogController.getInstance());
        } catch (final Throwable e) {
            e.printStackTrace();
            final LogManager lm = LogManager.getLogManager();
            System.err.println("Logmanager: " + lm);
            try {
                if (lm != null) {
                    // The fallback overwrites LogManager's static manager field with a new
                    // ExtLogManager, then moves the old root logger and every registered logger
                    // over so that existing loggers keep working. Any failure here is only printed
                    // and startup goes on.
                    final Field field = LogManager.class.getDeclaredField("manager");
                    field.setAccessible(true);
                    ExtLogManager newManager;
                    field.set(null, newManager = new ExtLogManager());
                    final Field rootField = LogManager.class.getDeclaredField("rootLogger");
                    rootField.setAccessible(true);
                    final Logger l = (Logger) rootField.get(lm);
                    rootField.set(newManager, l);
                    newManager.addLogger(l);

                    // move the global logger and all known loggers to the new manager
                    final Method m = Logger.class.getDeclaredMethod("setLogManager", LogManager.class);
                    m.setAccessible(true);

                    // Logger.global keeps a reference to its manager, so it is rebound explicitly
                    // before the named loggers are copied.
                    m.invoke(Logger.global, newManager);
                    final Enumeration<String> loggerNames = lm.getLoggerNames();
                    while (loggerNames.hasMoreElements()) {
                        final String name = loggerNames.nextElement();
                        newManager.addLogger(lm.getLogger(name));
                    }
                }
            } catch (final Throwable e2) {
                e2.printStackTrace();
            }
        }
        // Each failed write or read is logged to the GlobalIOErrors logger. Only the first failure
        // opens an exception dialog, on a new thread so the failing IO call is not blocked. Two
        // seconds after the dialog call, that thread starts the log-sending action.
        IO.setErrorHandler(new IOErrorHandler() {

            @Override
            public synchronized void onWriteException(Throwable e, File file, byte[] data) {
                LogController.getInstance().getLogger("GlobalIOErrors").log(e);
                if (reported) { return; }
                reported = true;
                new Thread() {
                    @Override
                    public void run() {
                        DialogHook.showExceptionDialog(2064, "Write Error occured", "An error occured while writing " + data.length + " bytes to " + file, e);
                        try {
                            Thread.sleep(2000);
                        } catch (final InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        new LogAction().actionPerformed(null);
                    }

                }.start();
            }

            // Copy failures get neither logging nor a dialog from this handler.
            @Override
            public void onCopyException(Throwable e, File in, File out) {

            }

            // One flag serves both the write and read callbacks, and both methods synchronize on
            // this handler. After one dialog has been shown, no further IO error of either kind
            // shows another.
            private boolean reported = false;

            @Override
            public synchronized void onReadStreamException(Throwable e, InputStream fis) {
                LogController.getInstance().getLogger("GlobalIOErrors").log(e);
                if (reported) { return; }
                reported = true;
                new Thread() {
                    @Override
                    public void run() {
                        DialogHook.showExceptionDialog(2064, "Read Error occured", "An error occured while reading data", e);
                        try {
                            Thread.sleep(2000);
                        } catch (final InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        new LogAction().actionPerformed(null);
                    }

                }.start();
            }

        });
    }

    /**
     * Assigned in init; the guiless dialog handler, checkHSErrFiles and launchFenreTo all log
     * through it, so they must run after that assignment.
     */
    private static LogSource LOGGER;

    public static void main(final String[] args) {
        runMain(args);
    }

    /**
     * Restores the language stored in cfg/language.json, falling back to the current desired
     * language. A -translatortest switch, matched without regard to case, then overrides it with
     * the argument that follows. Any error is printed and leaves whatever language was set before
     * it.
     */
    public static void checkLanguageSwitch(final String[] args) {
        try {

            final String lng = JSonStorage.restoreFromFile("cfg/language.json", TranslationFactory.getDesiredLanguage());
            TranslationFactory.setDesiredLanguage(lng);
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-translatortest")) {
                    TranslationFactory.setDesiredLanguage(args[i + 1]);
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Throwable escaping the jar handling or init leads to an exception dialog, a direct
     * last-chance run, a shutdown request and exit status 1.
     */
    public static void runMain(final String[] args) {
        try {

            try {
                // The logger is set before the thread below can call LastChanceManager.run.
                LastChanceManager.getInstance().setLogger(LogController.getInstance().getLogger("LastChanceManager"));
            } catch (final Throwable e) {
                e.printStackTrace();
            }
            // The last-chance run is scheduled whether or not startup succeeds. It waits 60
            // seconds normally, or 15 seconds when the raw arguments contain exactly -selftest
            // (case-sensitive). An interrupt during the sleep skips the run.
            new Thread("Last Chance") {
                public void run() {
                    try {
                        final boolean selfTest = Arrays.asList(args).contains("-selftest");
                        LastChanceManager.getInstance().setSelfTest(selfTest);
                        if (selfTest == false) {
                            Thread.sleep(60 * 1000);
                        } else {
                            Thread.sleep(15 * 1000);
                        }
                        LastChanceManager.getInstance().run();
                    } catch (final InterruptedException e) {
                        Log.exception(Level.WARNING, e);
                    }
                }
            }.start();

            // When not running from a jar, the jar-name handling is skipped and init runs
            // directly.
            if (Application.isJared(SecondLevelLauncher.class)) {
                final String jarname = Application.getJarName(SecondLevelLauncher.class);
                // When started as FenreTo.jar, older updater jars that still exist are
                // overwritten with a copy of it. This runs in the background and does not delay
                // startup.
                if ("FenreTo.jar".equalsIgnoreCase(jarname)) {
                    new Thread() {

                        @Override
                        public void run() {
                            // The extra capitalisations are handled only off Windows, because
                            // Windows file names are not case-sensitive there and JDUpdate.jar
                            // would name the same file as jdupdate.jar.
                            replace("Updater.jar");
                            replace("jdupdate.jar");
                            if (!CrossSystem.isWindows()) {
                                replace("JDUpdate.jar");
                                replace("jdUpdate.jar");
                            }

                        }

                        // Only a file that already exists is replaced: it is deleted, then the
                        // running jar is copied under its name. Errors are logged per file, so one
                        // failure does not stop the next replacement.
                        protected void replace(String file) {
                            try {
                                if (Application.getResource(file).exists()) {
                                    Application.getResource(file).delete();
                                    IO.copyFile(Application.getResource("FenreTo.jar"), Application.getResource(file));
                                }
                            } catch (Throwable e) {
                                LogController.getInstance().getLogger(SecondLevelLauncher.class.getName()).log(e);
                            }
                        }

                    }.start();
                } else {
                    // Started from any other jar name, it relaunches FenreTo.jar with
                    // -forceupdate and exits this JVM with status 0.
                    ProcessBuilderFactory.create(CrossSystem.getJavaBinary(), "-jar", "FenreTo.jar", "-forceupdate").start();
                    // This JVM exits with status 0 before init, so only the relaunched process
                    // continues. The started process is not waited for.
                    System.exit(0);

                }

            }
            init(args);

        } catch (final Throwable e) {
            e.printStackTrace();
            try {
                Log.exception(e);
            } catch (final Throwable e2) {
            }
            try {
                DialogHook.showExceptionDialog(2320, "Exception occured", "An unexpected error occured.\r\nFenreTo will try to fix this. If this happens again, please contact our support.", e);

            } catch (final Throwable e2) {
            }
            // Runs LastChanceManager synchronously here, without waiting for the delayed thread's
            // timer.
            LastChanceManager.getInstance().run();
            ShutdownController.getInstance().requestShutdown();
            System.exit(1);
        }

    }

    /**
     * Runs on the caller's thread. The order matters: dialogs and language come first, then
     * logging, switch parsing, the single-instance check, update steps, launching the program and
     * its background threads. A Throwable from the launch block is handled here and ends the
     * process with status 1.
     */
    public static void init(String[] args) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException, InterruptedException {
        Thread startupCheck = null;

        Dialog.getInstance().setLafManager(LAFManager.getInstance());
        checkLanguageSwitch(args);

        try {
            // Direct3D is turned off only on Windows and only when no value was given, so an
            // explicit -Dsun.java2d.d3d setting wins.
            if (CrossSystem.isWindows()) {
                // disable Direct3D unless it was set explicitly
                if (System.getProperty("sun.java2d.d3d", null) == null) {
                    System.setProperty("sun.java2d.d3d", "false");
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }

        LOGGER = LogController.getInstance().getLogger(SecondLevelLauncher.class.getName());

        Application.printSystemProperties(LOGGER);

        LOGGER.info("Args: " + Arrays.toString(args));

        final ParameterParser pp = RestartController.getInstance().getParameterParser(args);

        pp.parse(null);

        // With forceupdate:guiless, every dialog is answered without a window. A dialog with a
        // countdown resolves as if it had timed out. Any other dialog is logged (for a
        // ConfirmDialog, its message) and closed with a DialogClosedException that wraps a
        // WTFException.
        if (pp.hasCommandSwitch("forceupdate") && pp.getCommandSwitch("forceupdate").hasParameter("guiless")) {
            Dialog.getInstance().setHandler(new DialogHandler() {

                @Override
                public <T> T showDialog(AbstractDialog<T> dialog) throws DialogClosedException, DialogCanceledException {
                    dialog.forceDummyInit();
                    if (dialog.isCountdownFlagEnabled()) {

                        dialog.onTimeout();
                        // This clears the current thread's interrupt status, so a pending
                        // interrupt does not carry into the caller's later sleeps or waits.
                        Thread.interrupted();
                        final int mask = dialog.getReturnmask();
                        // A closed mask becomes DialogClosedException and a cancelled one
                        // DialogCanceledException. Only a mask with neither bit returns a value.
                        if (BinaryLogic.containsSome(mask, Dialog.RETURN_CLOSED)) { throw new DialogClosedException(mask); }

                        if (BinaryLogic.containsSome(mask, Dialog.RETURN_CANCEL)) { throw new DialogCanceledException(mask); }

                        try {

                            // If reading the value fails, the failure is logged and reported as a
                            // closed dialog instead of being thrown as its original type.
                            return dialog.getReturnValue();
                        } catch (final Exception e) {
                            LOGGER.log(e);
                            throw new DialogClosedException(96);
                        }
                    } else {
                        if (dialog instanceof ConfirmDialog) {
                            LOGGER.info("ConfirmDialog: " + ((ConfirmDialog) dialog).getMessage());
                        }
                        // forceDummyInit is undone before the dialog is rejected, so the dialog
                        // object is left as it was before this handler ran.
                        dialog.resetDummyInit();
                        throw new DialogClosedException(Dialog.RETURN_CLOSED, new WTFException("Guiless Mode Active"));
                    }
                }

            });
        }
        SingleInstanceController singleInstance = null;

        // The n switch skips single-instance handling entirely; singleInstance then stays null and
        // launchFenreTo attaches no message listener.
        if (!pp.hasCommandSwitch("n")) {

            singleInstance = new SingleInstanceController();
            // check single
            try {
                singleInstance.start();

            } catch (final AnotherInstanceRunningException e) {
                // a) already running
                LOGGER.info("existing jD instance found!");

                // When there are no arguments, --focus is sent so that the running instance still
                // receives a message.
                if (args.length == 0) {
                    args = new String[] { "--focus" };
                }
                LOGGER.info("Send parameters to existing jD instance and exit: " + Arrays.toString(args));
                final boolean sent = singleInstance.sendToRunningInstance(args);

                // The process exits with status 1 only when the arguments were delivered;
                // otherwise startup continues alongside the other instance.
                if (sent) {
                    System.exit(1);
                }
            } catch (final Exception e) {
                LOGGER.log(e);
                // b) not running, but not working
                LOGGER.info("Instance Handling not possible!");
            }
        }
        // Self-test runs skip the crash-log scan, so an old crash dialog cannot block the
        // unattended test.
        if (!pp.hasCommandSwitch("selftest")) {
            checkHSErrFiles();
        }

        final CommandSwitch debug = pp.getCommandSwitch("debug");

        // Any debug switch shows the home path, whether the code runs from a jar and the raw
        // arguments, in a dialog that times out after 5 seconds. Closing or cancelling it is only
        // logged.
        if (debug != null) {
            final ConfirmDialog d = new ConfirmDialog(12, "FenreTo Start Debug", Application.getHome() + "(" + Application.isJared(SecondLevelLauncher.class) + ")\r\nStartup args: " + Arrays.toString(args), null, null, "Close");
            d.setTimeout(5000);
            try {

                Dialog.getInstance().showDialog(d);
            } catch (final DialogClosedException e1) {
                Log.exception(Level.WARNING, e1);
            } catch (final DialogCanceledException e1) {
                Log.exception(Level.WARNING, e1);
            }

        }
        // The same settings object is later read by the StartupCheck and StatisticsPing threads.
        final UpdateSettings setup = JsonConfig.create(UpdateSettings.class);

        UPDATE_MANAGER = new UpdateManager(setup);
        UPDATE_MANAGER.setRestartEnabled(!pp.hasCommandSwitch("norestart"));
        boolean runUpdate = false;
        // forceupdate always leads to an update run; its guiless parameter also tells the update
        // manager to stay without a window.
        if (pp.hasCommandSwitch("forceupdate")) {
            runUpdate = true;
            UPDATE_MANAGER.setForceUpdateFlag(true);
            UPDATE_MANAGER.setGuiless(pp.getCommandSwitch("forceupdate").hasParameter("guiless"));
        }
        // Debug mode for updates needs the debug switch with an update parameter, for example
        // -debug update.
        if ((debug != null) && Arrays.asList(debug.getParameters()).contains("update")) {
            UPDATE_MANAGER.setDebugMode(true);
        }
        // During a self-test, LastChanceManager also runs at once on its own thread, without
        // waiting for the 15-second thread. The killer ends the process if the test takes longer
        // than 5 minutes.
        if (pp.hasCommandSwitch("selftest")) {
            new Thread("LastChanceSelfTest") {
                public void run() {
                    LastChanceManager.getInstance().run();
                }
            }.start();
            startSelfTestKiller();
        }
        // The switch's first parameter becomes the dialog text, or an empty message when it has
        // none.
        if (pp.hasCommandSwitch("selfupdateerror")) {

            DialogHook.showErrorDialog(0, "Selfupdate Error", pp.getCommandSwitch("selfupdateerror").getParameters().length > 0 ? pp.getCommandSwitch("selfupdateerror").getParameters()[0] : "");
        }

        // A failure while finishing a self-update is only logged, so startup continues.
        if (pp.hasCommandSwitch("afterupdate")) {
            try {
                UPDATE_MANAGER.onSelfUpdateSuccessful();
            } catch (final Exception e) {
                LOGGER.log(e);
            }
        }

        // The time is taken before finish() runs. The StartupCheck thread compares against it to tell
        // whether an update check already ran during this launch.
        final long startTime = System.currentTimeMillis();
        final ArrayList<String> newArgs = new ArrayList<String>();

        // finish receives true when either the update or the afterupdate switch is present.
        UPDATE_MANAGER.finish(pp.hasCommandSwitch("update") || pp.hasCommandSwitch("afterupdate"));

        LOGGER.info("Finished Installation");
        LOGGER.info("NewArgs: " + newArgs);
        if ((newArgs != null) && newArgs.size() > 0) {
            for (final String s : args) {
                newArgs.add(0, s);
            }
            args = newArgs.toArray(new String[] {});

        }

        if (pp.hasCommandSwitch("selftest")) {
            LOGGER.info("Run Selftest");
            // The self-test needs two parameters, a relative path followed by a root directory.
            // After SelfTest runs, a shutdown is requested and the process exits with status 1, so
            // init never reaches the launch below.
            final String relPath = pp.getCommandSwitch("selftest").getParameters()[0];
            final File root = new File(pp.getCommandSwitch("selftest").getParameters()[1]);
            new SelfTest(UPDATE_MANAGER, root, relPath).run();
            ShutdownController.getInstance().requestShutdown(new SmartRlyExitRequest());

            System.exit(1);
        }

        // install and remove pass their parameters straight to the update manager and force an
        // update run, which applies the changes.
        if (pp.hasCommandSwitch("install")) {
            runUpdate = true;
            UPDATE_MANAGER.installExtension(pp.getCommandSwitch("install").getParameters());
        }
        if (pp.hasCommandSwitch("remove")) {
            runUpdate = true;
            UPDATE_MANAGER.uninstallExtension(pp.getCommandSwitch("remove").getParameters());
        }

        // The update window is shown unless the update was forced guiless. waitForUpdate blocks
        // until the run ends, and exitafterupdate then requests a forced shutdown instead of
        // launching.
        if (runUpdate) {
            if (!UPDATE_MANAGER.isForceUpdateFlag() || !UPDATE_MANAGER.isGuiless()) {
                UPDATE_MANAGER.setGuiVisible(true, true);
            }
            UPDATE_MANAGER.runUpdateCheck(false);
            UPDATE_MANAGER.waitForUpdate();
            if (pp.hasCommandSwitch("exitafterupdate")) {
                ShutdownController.getInstance().requestShutdown(new ForcedShutdown());
            }
        }
        // A changed restart-required file under libs/laf/, with or without the JD: prefix, forces
        // a direct restart; the restart is requested once for each matching file.
        for (final InstallLog l : UPDATE_MANAGER.getInstallLogs()) {
            if (l != null) {
                for (final String s : l.getModifiedRestartRequiredFiles()) {
                    if (s.startsWith("JD: libs/laf/") || s.startsWith("libs/laf/")) {
                        /* trigger restart */
                        RestartController.getInstance().directRestart(new ForcedRestartRequest());
                    }
                }
            }
        }
        try {
            // The check runs only if auto-check is enabled. It waits 15 seconds, then checks again
            // only if the latest check is older than startTime. Example: with startTime T, a
            // forced update recorded at T+2000 skips it, while a check recorded before T triggers
            // a new one.
            startupCheck = new Thread("StartupCheck") {
                public void run() {
                    try {
                        if (setup.isAutoUpdateCheckEnabled()) {
                            Thread.sleep(15 * 1000);
                            if (UPDATE_MANAGER.getLatestUpdateCheck() < startTime) {
                                LOGGER.info("RUN Startupcheck");
                                UPDATE_MANAGER.runUpdateCheck(false);
                            }
                        }
                    } catch (final InterruptedException e) {
                        Log.exception(Level.WARNING, e);
                    }
                }
            };
            startupCheck.start();
            // The state moves to JD_RUNNING only after launchFenreTo returns normally; on failure
            // it stays LAUNCHING_JD.
            UPDATE_MANAGER.setLaunchState(LaunchState.LAUNCHING_JD);

            // debug_launchfail throws on purpose, to exercise the failure path below.
            if (pp.hasCommandSwitch("debug_launchfail")) { throw new Exception("Debug"); }
            launchFenreTo(setup, args, singleInstance);

            UPDATE_MANAGER.setLaunchState(LaunchState.JD_RUNNING);
            // The two handlers are linked both ways only after the main program has started, so
            // UpdateController can hand its update work to this manager from then on.
            UPDATE_MANAGER.setHandler(UpdateController.getInstance());
            UpdateController.getInstance().setHandler(UPDATE_MANAGER, UPDATE_MANAGER.getSettings(), UPDATE_MANAGER.getClientSetup().getApplicationIdentifier(), UPDATE_MANAGER.getClientSetup().getUpdaterIdentifier());
            // Checks once a second and sends at most once per 10 minutes (600000 ms since lastST).
            // A stored id that does not parse as an integer is sent as 0. lastST is saved before
            // the request, so a failed request is not retried for another 10 minutes. Only a JSON
            // string reply that parses as an integer replaces the stored id; other replies are
            // ignored. The loop ends only when interrupted.
            final Thread statisticsPing = new Thread("StatisticsPing") {
                public void run() {
                    try {
                        while (true) {
                            if (System.currentTimeMillis() - setup.getLastST() > 10 * 60 * 1000l) {
                                try {
                                    String id = setup.getSTID();

                                    try {
                                        Integer.parseInt(id);
                                    } catch (final NumberFormatException e) {
                                        id = null;
                                    }

                                    if (StringUtils.isEmpty(id)) {
                                        id = "0";
                                    }
                                    final String os = System.getProperty("os.name");
                                    setup.setLastST(System.currentTimeMillis());
                                    setup._getStorageHandler().write();
                                    String ret = new String(UPDATE_MANAGER.getClient().getHttpClientInterface().get(new URL("http://service.example/jdserv/JService/st?" + id + "&" + UPDATE_MANAGER.getClient().readSuperRevision() + "&" + URLEncoder.encode(os, "UTF-8"))));
                                    ret = JSonStorage.restoreFromString(ret, new TypeRef<String>() {

                                    });
                                    Integer.parseInt(ret);
                                    setup.setSTID(ret);
                                    setup._getStorageHandler().write();

                                } catch (final NumberFormatException e) {

                                } catch (final Exception e) {
                                    Log.exception(Level.WARNING, e);
                                }

                            }
                            Thread.sleep(1000);
                        }
                    } catch (final InterruptedException e) {
                        Log.exception(Level.WARNING, e);
                    }
                }
            };
            statisticsPing.start();

        } catch (final Throwable e) {
            if (startupCheck != null) {
                startupCheck.interrupt();
            }
            e.printStackTrace();
            try {
                Log.exception(e);
                UPDATE_MANAGER.setGuiVisible(true, true);
                UPDATE_MANAGER.runUpdateCheck(false);
                UPDATE_MANAGER.waitForUpdate();

            } catch (final Throwable e2) {
            }
            try {
                final ExceptionDialog dialog = new ExceptionDialog(2320, "Exception occured", "An unexpected error occured during FenreTo Startup.\r\nPlease contact our Support for more information.", e, null, null);
                Dialog.getInstance().showDialog(dialog);
            } catch (final Throwable e2) {

            }
            LastChanceManager.getInstance().run();
            ShutdownController.getInstance().requestShutdown();
            System.exit(1);
        }

    }

    /**
     * Scans the parent directory of the tmp resource for JVM crash logs named hs_err_pid*.log.
     * Each one is moved into logs/ with the current time appended, so it is reported only once. If
     * any content was read, it is shown in an expanded crash dialog.
     */
    private static void checkHSErrFiles() {
        File root = Application.getResource("tmp").getParentFile();
        final File[] errFiles = root.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("hs_err_pid") && pathname.getName().endsWith(".log");
            }
        });
        if (errFiles != null && errFiles.length > 0) {
            final StringBuilder sb = new StringBuilder();
            for (final File f : errFiles) {
                try {
                    final String content;
                    final long age = System.currentTimeMillis() - f.lastModified();
                    // The age limit is 30 days: 30l*24*60*60*1000 = 2,592,000,000 ms, which needs
                    // the long literal because it is above the int maximum. An old file is skipped
                    // without being read only when more than 3 crash logs exist. Example: with 5
                    // files, one 40 days old is moved silently; with 2 files, both are read
                    // whatever their age.
                    if (age > 30l * 24 * 60 * 60 * 1000 && errFiles.length > 3) {

                        f.renameTo(Application.getResource("logs/" + f.getName() + "." + System.currentTimeMillis()));
                    } else {
                        LOGGER.severe(content = IO.readFileToString(f));
                        sb.append(content);
                        f.renameTo(Application.getResource("logs/" + f.getName() + "." + System.currentTimeMillis()));
                    }
                } catch (final IOException e) {
                    Log.exception(Level.WARNING, e);
                }
            }
            if (sb.length() > 0) {
                try {
                    // The empty Exception carries no useful trace; the crash text is supplied
                    // through setMore. The override parents the dialog to a visible UpdateGui when
                    // there is one, or returns null otherwise.
                    final ExceptionDialog dialog = new ExceptionDialog(2064, "FenreTo crashed", "It seems that FenreTo crashed and did not terminate correctly.\r\nPlease contact our Support and forward the following details", new Exception(""), null, null) {
                        @Override
                        protected Window getDesiredRootFrame() {
                            /* make sure we stay visible during update gui */
                            for (Window w : Window.getWindows()) {
                                if (w instanceof UpdateGui && w.isVisible()) return w;
                            }
                            return null;
                        }

                    };
                    dialog.setExpanded(true);
                    dialog.setMore(sb.toString());
                    Dialog.getInstance().showDialog(dialog);
                } catch (final DialogClosedException e) {
                    Log.exception(Level.WARNING, e);
                } catch (final DialogCanceledException e) {
                    Log.exception(Level.WARNING, e);
                }
            }
        }

    }

    /**
     * Started only in self-test mode. After 5 minutes it requests shutdown and exits with status
     * 1. As a daemon thread it does not keep the JVM alive if the test finishes earlier.
     */
    private static void startSelfTestKiller() {
        final Thread observer = new Thread("SelfTestKiller") {
            @Override
            public void run() {

                try {
                    Thread.sleep(5 * 60 * 1000);
                    System.out.println("Leave after 5 minutes. Test Failed");

                    ShutdownController.getInstance().requestShutdown(true);
                    System.exit(1);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        observer.setDaemon(true);
        observer.start();
    }

    /**
     * Each line of the classpath resource that names an existing file is added to this class's
     * loader before Main.main runs, so the program's classes can resolve. Lines naming missing
     * files are skipped. Both catch branches delete update/versioninfo in some case and wrap the
     * original error in JDLauncherFailedException, which init's failure path handles.
     */
    private static void launchFenreTo(final UpdateSettings setup, final String[] args, final SingleInstanceController singleInstance) throws JDLauncherFailedException {
        try {

            final ClassLoader cl = SecondLevelLauncher.class.getClassLoader();
            final URL file = Application.getRessourceURL("classpath");
            if (file != null) {

                for (final String s : Regex.getLines(IO.readInputStreamToString(file.openStream()))) {
                    if (Application.getResource(s).exists()) {
                        Application.addUrlToClassPath(Application.getResource(s).toURI().toURL(), cl);
                    }
                }

            }
            Main.main(args);
            if (singleInstance != null) {
                // The listener is attached only after Main.main returns, so arguments that later
                // launches forward to this instance reach PARAMETER_HANDLER.
                singleInstance.setInstanceMessageListener(Main.PARAMETER_HANDLER);
            }
        } catch (final IncompatibleClassChangeError e) {
            LOGGER.log(e);
            try {

                LOGGER.info("Delete versioninfo");
                Files.deleteRecursiv(Application.getResource("update/versioninfo/"));
            } catch (final IOException e1) {

            }
            throw new JDLauncherFailedException(e);
        } catch (final Throwable e) {

            // The checks stop at the first jar that is missing or too old, because checkJar
            // throws. Only then is update/versioninfo deleted; if every jar passes, the original
            // error is just logged and rethrown.
            try {
                checkJar("Core.jar");
                if (CrossSystem.isWindows()) {
                    checkJar("extensions/AntiShutdown.jar");
                }
                checkJar("extensions/Extraction.jar");
                checkJar("extensions/JDChat.jar");
                checkJar("extensions/JDShutdown.jar");

                checkJar("extensions/JDTray.jar");
                checkJar("extensions/translator.jar");
                checkJar("FenreTo.jar");

                checkJar("libs/asc.jar");
                checkJar("libs/bcprov-jdk15on-147.jar");
                checkJar("libs/cobra.jar");
                checkJar("libs/cons.jar");
                checkJar("libs/Dynamics.jar");
                checkJar("libs/Filters.jar");
                checkJar("libs/image4j.jar");
                checkJar("libs/irclib.jar");
                checkJar("libs/jackson-core.jar");
                checkJar("libs/jackson-mapper.jar");

                checkJar("libs/JAntiCaptcha.jar");

                checkJar("libs/JDGUI.jar");
                checkJar("libs/JDHttp.jar");

                checkJar("libs/JDUtils.jar");

                checkJar("libs/jna.jar");
                checkJar("libs/js.jar");

                checkJar("libs/laf/synthetica.jar");
                checkJar("libs/laf/syntheticaSimple2D.jar");
                checkJar("libs/savemytube.jar");
                checkJar("libs/sevenzipjbinding.jar");
                if (CrossSystem.isWindows()) {
                    checkJar("libs/sevenzipjbindingWin.jar");
                }
                checkJar("libs/svnkit.jar");
                checkJar("libs/swfutils.jar");
                checkJar("libs/swingworker.jar");

            } catch (final Exception e2) {
                LOGGER.log(e2);
                try {

                    LOGGER.info("Delete versioninfo");
                    Files.deleteRecursiv(Application.getResource("update/versioninfo/"));
                } catch (final IOException e1) {

                }
            }
            LOGGER.log(e);
            throw new JDLauncherFailedException(e);
        }

    }

    /**
     * Throws Missing for an absent file. On Windows it also throws OLD when the file was last
     * modified before the fixed cutoff date.
     */
    private static void checkJar(final String path) throws Exception {

        if (!Application.getResource(path).exists()) { throw new Exception("Missing: " + path); }
        if (CrossSystem.isWindows() && Application.getResource(path).lastModified() < new Date(113, 0, 28).getTime()) { throw new Exception("OLD: " + path); }

    }

}

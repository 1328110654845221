/*
 * A shared instance that remembers the arguments passed to getParameterParser, so that call must
 * come first. Otherwise directRestart starts the new process with no extra arguments.
 */
package org.fenreto.updatev2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import org.appwork.app.launcher.parameterparser.ParameterParser;
import org.appwork.shutdown.ShutdownController;
import org.appwork.shutdown.ShutdownRequest;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.processes.ProcessBuilderFactory;

/** Keeps the start args and restarts the launcher with them. */
public class RestartController {

    private static final RestartController INSTANCE = new RestartController();
    private String[]                       args     = new String[0];

    public static RestartController getInstance() {
        return INSTANCE;
    }

    public ParameterParser getParameterParser(final String[] args) {
        this.args = args;
        return new ParameterParser(args);
    }

    /** Starts java -jar FenreTo.jar with the kept args in the application root, then asks for the shutdown. */
    public void directRestart(final ShutdownRequest request) {
        // The kept arguments follow -jar and the jar name, so they reach the new process unchanged
        // and in order.
        final ArrayList<String> command = new ArrayList<String>(Arrays.asList(CrossSystem.getJavaBinary(), "-jar", "FenreTo.jar"));
        command.addAll(Arrays.asList(args));
        try {
            ProcessBuilderFactory.create(command.toArray(new String[0])).start();
        } catch (final Exception e) {
            Log.exception(Level.SEVERE, e);
        }
        // The shutdown is requested even when starting the process failed, so a failed restart
        // still ends this instance.
        ShutdownController.getInstance().requestShutdown(request);
    }
}

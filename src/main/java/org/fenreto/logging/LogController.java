/*
 * Keeps one LogSource per name in a map guarded by the instance lock. The first request for a name
 * creates the logger, attaches an appending file handler under the logs resource folder and
 * registers it with the JVM's LogManager; later requests return the same object.
 */
package org.fenreto.logging;

import java.io.File;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.SimpleFormatter;

import org.appwork.utils.Application;
import org.appwork.utils.logging2.LogSource;

/** One LogSource per name, writing to logs/<name>.log and, through the root logger, to the console. */
public class LogController {

    private static final LogController       INSTANCE = new LogController();
    private final HashMap<String, LogSource> loggers  = new HashMap<String, LogSource>();

    public static LogController getInstance() {
        return INSTANCE;
    }

    public synchronized LogSource getLogger(final String name) {
        LogSource logger = loggers.get(name);
        if (logger == null) {
            logger = new LogSource(name);
            loggers.put(name, logger);
            // A failure here is only printed. The logger is already in the map, so it is still
            // registered and returned, just without a file.
            try {
                final File folder = Application.getResource("logs");
                folder.mkdirs();
                final FileHandler handler = new FileHandler(new File(folder, name + ".log").getAbsolutePath(), true);
                handler.setFormatter(new SimpleFormatter());
                logger.addHandler(handler);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            LogManager.getLogManager().addLogger(logger);
        }
        return logger;
    }
}

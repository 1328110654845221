package org.fenreto.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/** LogManager that hands out the LogController's loggers, so every JUL logger lands in logs/. */
public class ExtLogManager extends LogManager {

    private LogController logController;

    public void setLogController(final LogController logController) {
        this.logController = logController;
    }

    @Override
    public Logger getLogger(final String name) {
        final Logger logger = super.getLogger(name);
        if (logger != null || logController == null) { return logger; }
        return logController.getLogger(name);
    }
}

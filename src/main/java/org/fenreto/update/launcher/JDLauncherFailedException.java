package org.fenreto.update.launcher;

/** The application could not be launched. */
public class JDLauncherFailedException extends Exception {

    public JDLauncherFailedException(final Throwable cause) {
        super(cause);
    }
}

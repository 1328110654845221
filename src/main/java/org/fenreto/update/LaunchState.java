package org.fenreto.update;

/** Where the launch stands: updates are installed at once only before the application runs. */
public enum LaunchState {
    START,
    LAUNCHING_JD,
    JD_RUNNING
}

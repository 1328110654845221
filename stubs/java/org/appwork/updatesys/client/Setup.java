package org.appwork.updatesys.client;

/** Replacement for the maker's update client setup: which application and updater are updated. */
public class Setup {

    private final String applicationIdentifier;
    private final String updaterIdentifier;

    public Setup(final String applicationIdentifier, final String updaterIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
        this.updaterIdentifier = updaterIdentifier;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public String getUpdaterIdentifier() {
        return updaterIdentifier;
    }
}

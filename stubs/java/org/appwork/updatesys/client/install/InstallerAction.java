package org.appwork.updatesys.client.install;

/** Replacement for the maker's follow-up action of an install step. */
public interface InstallerAction {
}

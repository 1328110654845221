package org.appwork.utils.processes;

import java.io.File;

import org.appwork.utils.Application;

/** Replacement for the maker's process helper: a process in the application root, output inherited. */
public class ProcessBuilderFactory {

    public static ProcessBuilder create(final String... command) {
        return new ProcessBuilder(command).directory(new File(Application.getHome())).inheritIO();
    }
}

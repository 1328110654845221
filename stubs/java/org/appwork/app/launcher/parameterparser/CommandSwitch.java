package org.appwork.app.launcher.parameterparser;

import java.util.Arrays;

/** Replacement for the maker's command line switch: its name and the args after it. */
public class CommandSwitch {

    private final String[] parameters;

    public CommandSwitch(final String[] parameters) {
        this.parameters = parameters;
    }

    public String[] getParameters() {
        return parameters;
    }

    public boolean hasParameter(final String parameter) {
        return Arrays.asList(parameters).contains(parameter);
    }
}

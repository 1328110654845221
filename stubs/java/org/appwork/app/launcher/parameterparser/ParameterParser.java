package org.appwork.app.launcher.parameterparser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.appwork.utils.IO;
import org.appwork.utils.Regex;

/**
 * Replacement for the maker's command line parser. An arg starting with - or -- opens a switch; the
 * args after it up to the next switch are its parameters.
 */
public class ParameterParser {

    private final String[]                       args;
    private final HashMap<String, CommandSwitch> switches = new HashMap<String, CommandSwitch>();

    public ParameterParser(final String[] args) {
        this.args = args;
    }

    /** Parses the args, after the lines of the given file when there is one. */
    public void parse(final File file) throws IOException {
        final List<String> all = new ArrayList<String>();
        if (file != null) {
            all.addAll(Arrays.asList(Regex.getLines(IO.readFileToString(file))));
        }
        all.addAll(Arrays.asList(args));
        String name = null;
        final List<String> params = new ArrayList<String>();
        for (final String arg : all) {
            if (arg.startsWith("-")) {
                store(name, params);
                name = arg.replaceFirst("^--?", "");
            } else {
                params.add(arg);
            }
        }
        store(name, params);
    }

    private void store(final String name, final List<String> params) {
        if (name != null) {
            switches.put(name, new CommandSwitch(params.toArray(new String[0])));
        }
        params.clear();
    }

    public boolean hasCommandSwitch(final String name) {
        return switches.containsKey(name);
    }

    public CommandSwitch getCommandSwitch(final String name) {
        return switches.get(name);
    }
}

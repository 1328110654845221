package org.appwork.utils;

import java.util.ArrayList;

/** Replacement for the maker's text helper: only the line splitting is used. */
public class Regex {

    /** The non-empty lines of the text, trimmed. */
    public static String[] getLines(final String text) {
        final ArrayList<String> ret = new ArrayList<String>();
        for (final String line : text.split("[\r\n]+")) {
            if (line.trim().length() > 0) {
                ret.add(line.trim());
            }
        }
        return ret.toArray(new String[0]);
    }
}

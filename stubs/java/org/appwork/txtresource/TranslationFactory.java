package org.appwork.txtresource;

import java.util.Locale;

/** Replacement for the maker's translation factory: holds the language that translations use. */
public class TranslationFactory {

    private static String LANGUAGE = Locale.getDefault().getLanguage();

    public static String getDesiredLanguage() {
        return LANGUAGE;
    }

    public static void setDesiredLanguage(final String language) {
        LANGUAGE = language;
    }
}

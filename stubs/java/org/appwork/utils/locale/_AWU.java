package org.appwork.utils.locale;

import org.appwork.txtresource.TranslationFactory;

/** Replacement for the maker's library translations: the one text used, in English and German. */
public class _AWU {

    public static final _AWU T = new _AWU();

    public String proxydialog_title() {
        return "de".equals(TranslationFactory.getDesiredLanguage()) ? "Proxy-Einstellungen" : "Proxy Settings";
    }
}

/*
 * The static field T exposes one method per message key. Each call looks up the bundle for the
 * desired language and fills the {0} placeholder with the host via MessageFormat.
 */
package org.fenreto.update.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.appwork.txtresource.TranslationFactory;

/** The project's translations: T.properties (English) and T_de.properties, in the desired language. */
public class T {

    public static final T T = new T();

    private static String get(final String key, final Object... args) {
        // The no-fallback control skips the JVM default locale. With language "fr" and no T_fr
        // file, the lookup lands on T.properties rather than on a default-locale bundle.
        final ResourceBundle bundle = ResourceBundle.getBundle("org.fenreto.update.locale.T", new Locale(TranslationFactory.getDesiredLanguage()), ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        return MessageFormat.format(bundle.getString(key), args);
    }

    public String TranslationProxyDialogAuthRequired(final String host) {
        return get("TranslationProxyDialogAuthRequired", host);
    }

    public String TranslationProxyDialogNoConnection(final String host) {
        return get("TranslationProxyDialogNoConnection", host);
    }
}

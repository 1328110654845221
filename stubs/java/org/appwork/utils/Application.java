package org.appwork.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

import org.appwork.utils.logging2.LogSource;

/**
 * Replacement for the maker's application helper: the application root, its resources and the
 * class path.
 */
public class Application {

    private static String APP_FOLDER = ".appwork";
    private static File   ROOT;

    public static void setApplication(final String name) {
        APP_FOLDER = name;
    }

    /**
     * The folder of the jar that holds the class, else user.home/<application name>. Computed once.
     */
    public static synchronized String getRoot(final Class<?> cl) {
        if (ROOT == null) {
            final File jar = getJarFile(cl);
            ROOT = (jar != null ? jar.getAbsoluteFile().getParentFile() : new File(System.getProperty("user.home"), APP_FOLDER)).getAbsoluteFile();
            ROOT.mkdirs();
        }
        return ROOT.getAbsolutePath();
    }

    public static String getHome() {
        return getRoot(Application.class);
    }

    public static File getResource(final String relPath) {
        return new File(getHome(), relPath);
    }

    public static URL getRessourceURL(final String relPath) throws MalformedURLException {
        final File file = getResource(relPath);
        if (file.exists()) { return file.toURI().toURL(); }
        return Application.class.getClassLoader().getResource(relPath);
    }

    private static File getJarFile(final Class<?> cl) {
        try {
            final File file = new File(cl.getProtectionDomain().getCodeSource().getLocation().toURI());
            return file.isFile() && file.getName().toLowerCase().endsWith(".jar") ? file : null;
        } catch (final Exception e) {
            return null;
        }
    }

    public static boolean isJared(final Class<?> cl) {
        return getJarFile(cl) != null;
    }

    public static String getJarName(final Class<?> cl) {
        final File jar = getJarFile(cl);
        return jar == null ? null : jar.getName();
    }

    public static void printSystemProperties(final LogSource logger) {
        final StringBuilder sb = new StringBuilder("System properties:");
        for (final java.util.Map.Entry<Object, Object> e : new TreeMap<Object, Object>(System.getProperties()).entrySet()) {
            sb.append("\n  ").append(e.getKey()).append('=').append(e.getValue());
        }
        logger.info(sb.toString());
    }

    /**
     * Java 17's application class loader is no URLClassLoader: its instrumentation hook appends the
     * path. Needs java.base/jdk.internal.loader opened to this code.
     */
    public static void addUrlToClassPath(final URL url, final ClassLoader cl) throws Exception {
        final Method append = cl.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
        append.setAccessible(true);
        append.invoke(cl, new File(url.toURI()).getPath());
    }
}

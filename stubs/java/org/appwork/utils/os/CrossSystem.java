package org.appwork.utils.os;

import java.io.File;

/** Replacement for the maker's operating system helper. */
public class CrossSystem {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** The java binary of the running JVM. */
    public static String getJavaBinary() {
        return new File(new File(System.getProperty("java.home"), "bin"), isWindows() ? "java.exe" : "java").getAbsolutePath();
    }
}

package org.fenreto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.appwork.utils.IO;

/** Each test class runs in its own JVM; this points the application root into a new folder. */
public class TestRoot {

    public static File create() throws IOException {
        final File home = Files.createTempDirectory("fenreto").toFile();
        System.setProperty("user.home", home.getPath());
        return home;
    }

    public static File write(final File file, final String text) throws IOException {
        IO.secureWrite(file, text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A zip holding each name with the name as its text. */
    public static File zip(final File file, final String... names) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (final String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}

package org.appwork.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;

/** Replacement for the maker's IO helper. Every failure goes to the error handler, then is rethrown. */
public class IO {

    private static IOErrorHandler ERROR_HANDLER;

    public static void setErrorHandler(final IOErrorHandler handler) {
        ERROR_HANDLER = handler;
    }

    /** Writes to a temporary file beside the target, then renames it over the target. */
    public static void secureWrite(final File file, final byte[] data) throws IOException {
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            final File tmp = new File(file.getAbsolutePath() + ".tmp");
            java.nio.file.Files.write(tmp.toPath(), data);
            java.nio.file.Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            if (ERROR_HANDLER != null) {
                ERROR_HANDLER.onWriteException(e, file, data);
            }
            throw e;
        }
    }

    public static void copyFile(final File in, final File out) throws IOException {
        try {
            out.getAbsoluteFile().getParentFile().mkdirs();
            java.nio.file.Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            if (ERROR_HANDLER != null) {
                ERROR_HANDLER.onCopyException(e, in, out);
            }
            throw e;
        }
    }

    public static String readFileToString(final File file) throws IOException {
        return readInputStreamToString(new FileInputStream(file));
    }

    public static String readInputStreamToString(final InputStream is) throws IOException {
        try {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            if (ERROR_HANDLER != null) {
                ERROR_HANDLER.onReadStreamException(e, is);
            }
            throw e;
        } finally {
            is.close();
        }
    }
}

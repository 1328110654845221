/*
 * Starts one update check and blocks until its thread ends. Then it walks every regular file under
 * root in sorted order and compares each byte for byte with the file at the same relative path
 * inside the relPath resource folder, printing each missing or differing file and a final count.
 */
package org.fenreto.update.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.appwork.utils.Application;
import org.fenreto.update.UpdateManager;

/** Runs one update, then compares every file under root with the installed one under relPath. */
public class SelfTest {

    private final UpdateManager manager;
    private final File          root;
    private final String        relPath;

    public SelfTest(final UpdateManager manager, final File root, final String relPath) {
        this.manager = manager;
        this.root = root;
        this.relPath = relPath;
    }

    public void run() throws IOException, InterruptedException {
        manager.runUpdateCheck(false);
        // If runUpdateCheck found a check already running, this joins that thread instead, so the
        // comparison never starts before an update run ends.
        manager.waitForUpdate();
        final Path installed = Application.getResource(relPath).toPath();
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(root.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        int failed = 0;
        for (final Path f : files) {
            final Path rel = root.toPath().relativize(f);
            final Path other = installed.resolve(rel.toString());
            if (!Files.isRegularFile(other)) {
                System.out.println("Missing: " + rel);
            } else if (!Arrays.equals(Files.readAllBytes(f), Files.readAllBytes(other))) {
                System.out.println("Different: " + rel);
            } else {
                // Only matching files skip the count. For example, one missing and one differing
                // file among three prints "Selftest failed: 2".
                continue;
            }
            failed++;
        }
        System.out.println(failed == 0 ? "Selftest OK" : "Selftest failed: " + failed);
    }
}

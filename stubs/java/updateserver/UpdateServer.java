// Stand-in for the update and service server (used for local runs and tests).
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class UpdateServer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static void main(String[] args) throws IOException {
        final File repo = new File(args[0]);
        final HttpServer server = start(repo, Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("UpdateServer on 127.0.0.1:" + server.getAddress().getPort() + " serving " + repo);
    }

    public static HttpServer start(File repoDir, int port, String login) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String auth = login == null ? null : "Basic " + Base64.getEncoder().encodeToString(login.getBytes(UTF_8));
        // One root context; dispatch on the path so proxy-form requests work too.
        server.createContext("/", ex -> {
            try (ex) {
                handle(ex, repoDir, auth);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        });
        server.setExecutor(null);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File repo, String auth) throws IOException {
        final URI uri = ex.getRequestURI();
        if (auth != null && uri.getScheme() != null
                && !auth.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
            ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"UpdateServer\"");
            ex.sendResponseHeaders(407, -1);
            return;
        }
        final String path = String.valueOf(uri.getPath());
        final String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (path.equals("/update")) {
            send(ex, 200, "application/json", String.valueOf(latest(repo)).getBytes(UTF_8));
        } else if (path.equals("/package")) {
            send(ex, 200, "application/zip", buildPackage(repo, params(query)));
        } else if (path.equals("/jdserv/JService/st")) {
            final String[] p = (query + "&&").split("&", -1);
            System.out.println("st id=" + p[0] + " rev=" + p[1] + " os=" + p[2]);
            final String id = p[0].equals("0") ? String.valueOf(NEXT_ID.getAndIncrement()) : p[0];
            send(ex, 200, "application/json", ("\"" + id + "\"").getBytes(UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> params(String query) {
        final Map<String, String> map = new HashMap<>();
        for (String kv : query.split("&")) {
            final int i = kv.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return map;
    }

    private static Set<String> ids(String s) {
        final Set<String> set = new TreeSet<>(Arrays.asList((s == null ? "" : s).split(",")));
        set.remove("");
        return set;
    }

    private static int latest(File repo) {
        int max = -1;
        final String[] names = repo.list();
        for (String n : names == null ? new String[0] : names) {
            if (n.matches("\\d+") && new File(repo, n).isDirectory()) {
                max = Math.max(max, Integer.parseInt(n));
            }
        }
        return max;
    }

    private static SortedMap<String, Path> tree(File dir) throws IOException {
        final SortedMap<String, Path> files = new TreeMap<>();
        final Path root = dir.toPath();
        if (Files.isDirectory(root)) {
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(Files::isRegularFile)
                        .forEach(p -> files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), p));
            }
        }
        return files;
    }

    private static byte[] buildPackage(File repo, Map<String, String> q) throws IOException {
        final SortedMap<String, Path> cur = tree(new File(repo, String.valueOf(latest(repo))));
        final String rev = q.getOrDefault("rev", "");
        final SortedMap<String, Path> old = rev.matches("\\d+") ? tree(new File(repo, rev)) : new TreeMap<>();
        final Set<String> installed = ids(q.get("installed"));
        final Set<String> wanted = ids(q.get("ext"));
        final SortedMap<String, byte[]> entries = new TreeMap<>();
        final SortedSet<String> remove = new TreeSet<>(old.keySet());
        remove.removeAll(cur.keySet());
        for (String id : installed) {
            if (!wanted.contains(id)) {
                remove.add("extensions/" + id + ".jar");
            }
        }
        if (!remove.isEmpty()) {
            entries.put(".remove", (String.join("\n", remove) + "\n").getBytes(UTF_8));
        }
        for (Map.Entry<String, Path> e : cur.entrySet()) {
            final String name = e.getKey();
            final byte[] data = Files.readAllBytes(e.getValue());
            boolean include = !old.containsKey(name) || !Arrays.equals(data, Files.readAllBytes(old.get(name)));
            if (name.matches("extensions/[^/]+\\.jar")) {
                final String id = name.substring(11, name.length() - 4);
                include = wanted.contains(id) && (include || !installed.contains(id));
            }
            if (include) {
                entries.put(name, data);
            }
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}

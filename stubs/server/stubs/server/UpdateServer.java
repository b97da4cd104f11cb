// Stand-in for the update server (comm.php, get.php and send_report.php on the app's server hosts).
// It answers every request the app makes from a folder of data, with md5 sums and listings computed
// from the files. stubs/hosts maps the server names to 127.0.0.1; this server listens there on port 80.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Data folder layout (all optional; a request for a missing file gets 404):
 * <pre>
 * device_data.xml                 request=device_data            (getmd5&amp;f=device_data.xml)
 * device_data_test.xml            request=device_data_test2      (getmd5&amp;f=device_data_test.xml)
 * data.xml                        request=data (sections and news)
 * apkversion                      comm.php?apkversion=..&amp;edi=E: a line "E=&lt;code&gt;" for edition E,
 *                                 else the first line without "=" (answered without a line end;
 *                                 lines starting with # are comments)
 * updater.apk                     get.php?apk                    (request=getmd5apk)
 * tools/toolbox, tools/busybox    request=toolbox|busybox        (request=getmd5toolbox|getmd5busybox)
 * tools/&lt;codename&gt;/flash_image    request=flash_image&amp;device=&lt;codename&gt; (getmd5&amp;f=flash_image&amp;device=..)
 *                                 a tool missing here is taken from tools/, then from stubs/device/bin/
 * versions/&lt;codename&gt;/&lt;classic|ng&gt;/&lt;version&gt;.zip
 *                                 request=get_listing&amp;rev=R&amp;device=D: the zip names without ".zip",
 *                                 one a line; get.php?f=&lt;version&gt;.zip&amp;device=D and getmd5&amp;f=..&amp;device=D
 * changelog/&lt;version&gt;.html        request=changelog&amp;version=V
 * known_issues/&lt;version&gt;.html     request=known_issues&amp;version=V
 * reports/report-&lt;n&gt;.properties   written for each POST to send_report.php: the decoded form fields
 *                                 (java.util.Properties, UTF-8); the answer is "ok"
 * </pre>
 * md5 answers are the lowercase hex digest on the first line.
 */
public final class UpdateServer {

    /** The data folder shipped for the start command and tests. */
    public static final File DEFAULT_DATA = new File(projectDir(), "stubs/server/data");
    /** The device stand-in's tools, served when the data folder has no own copy. */
    static final File DEVICE_BIN = new File(projectDir(), "stubs/device/bin");

    // Kept in system properties so that copies of this class in other class loaders (Robolectric
    // sandboxes) share the one server of this JVM.
    private static final String DATA_PROP = "stubs.server.data";
    private static final String RUNNING_PROP = "stubs.server.running";

    private static UpdateServer running;
    private HttpServer http;

    private static File projectDir() {
        return new File(System.getProperty("basedir", System.getProperty("user.dir")));
    }

    /** Starts the server on 127.0.0.1:80, or points the one already running at dataDir. */
    public static synchronized UpdateServer start(File dataDir) throws IOException {
        System.setProperty(DATA_PROP, dataDir.getAbsolutePath());
        if (running != null)
            return running;
        UpdateServer server = new UpdateServer();
        // another run on this machine may hold the port for a while: wait for it, up to 15 minutes
        for (int tries = 0; server.http == null; tries++) {
            try {
                server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            } catch (BindException e) {
                // served by this class from another class loader, which reads the same data folder
                if (System.getProperty(RUNNING_PROP) != null)
                    return running = server;
                if (tries == 900)
                    throw e;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "update-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        System.setProperty(RUNNING_PROP, "true");
        return running = server;
    }

    public void stop() {
        synchronized (UpdateServer.class) {
            if (http != null) {
                http.stop(0);
                http = null;
                System.clearProperty(RUNNING_PROP);
            }
            if (running == this)
                running = null;
        }
    }

    private static File data(String path) {
        return new File(System.getProperty(DATA_PROP), path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/send_report.php") && ex.getRequestMethod().equals("POST")) {
                storeReport(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/get.php")) {
                sendFile(ex, q.containsKey("apk") ? data("updater.apk") : file(q.get("f"), q.get("device")));
            } else if (path.equals("/comm.php")) {
                comm(ex, q);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void comm(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.containsKey("apkversion")) {
            String code = apkVersion(q.get("edi"));
            if (code == null)
                sendFile(ex, null);
            else
                send(ex, 200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String request = String.valueOf(q.get("request"));
        String device = q.get("device");
        switch (request) {
            case "data": sendFile(ex, data("data.xml")); break;
            case "device_data": sendFile(ex, data("device_data.xml")); break;
            case "device_data_test2": sendFile(ex, data("device_data_test.xml")); break;
            case "get_listing": sendListing(ex, q.get("rev"), device); break;
            case "toolbox": case "busybox": case "flash_image": sendFile(ex, tool(request, device)); break;
            case "getmd5": sendMd5(ex, file(q.get("f"), device)); break;
            case "getmd5toolbox": sendMd5(ex, tool("toolbox", null)); break;
            case "getmd5busybox": sendMd5(ex, tool("busybox", null)); break;
            case "getmd5apk": sendMd5(ex, data("updater.apk")); break;
            case "changelog": case "known_issues": sendFile(ex, named(request, q.get("version"), ".html")); break;
            default: sendFile(ex, null);
        }
    }

    /** A file named by the app: a version zip of the device, a tool, or a file of the data folder. */
    private static File file(String name, String device) {
        if (!safe(name))
            return null;
        if (name.endsWith(".zip")) {
            for (String rev : new String[] {"ng", "classic"}) {
                File f = named("versions/" + device + "/" + rev, name, "");
                if (f != null && f.isFile())
                    return f;
            }
            return null;
        }
        if (name.equals("toolbox") || name.equals("busybox") || name.equals("flash_image"))
            return tool(name, device);
        return data(name);
    }

    private static File tool(String name, String device) {
        if (safe(device) && data("tools/" + device + "/" + name).isFile())
            return data("tools/" + device + "/" + name);
        if (data("tools/" + name).isFile())
            return data("tools/" + name);
        return new File(DEVICE_BIN, name);
    }

    private static File named(String dir, String name, String suffix) {
        return safe(name) ? data(dir + "/" + name + suffix) : null;
    }

    private static boolean safe(String name) {
        return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    private static String apkVersion(String edition) throws IOException {
        File f = data("apkversion");
        if (!f.isFile())
            return null;
        String fallback = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("#"))
                continue;
            int eq = line.indexOf('=');
            if (eq < 0 && fallback == null && !line.isEmpty())
                fallback = line;
            else if (eq > 0 && line.substring(0, eq).trim().equals(edition))
                return line.substring(eq + 1).trim();
        }
        return fallback;
    }

    private void sendListing(HttpExchange ex, String rev, String device) throws IOException {
        List<String> versions = new ArrayList<String>();
        if (safe(rev) && safe(device)) {
            String[] names = data("versions/" + device + "/" + rev).list();
            if (names != null)
                for (String n : names)
                    if (n.endsWith(".zip"))
                        versions.add(n.substring(0, n.length() - 4));
        }
        Collections.sort(versions);
        StringBuilder sb = new StringBuilder();
        for (String v : versions)
            sb.append(v).append('\n');
        send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendMd5(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            sendFile(ex, null);
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
                sb.append(String.format("%02x", b & 0xff));
            send(ex, 200, "text/plain; charset=utf-8", (sb + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".xml") ? "text/xml; charset=utf-8"
                : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static synchronized void storeReport(Map<String, String> fields) throws IOException {
        File dir = data("reports");
        dir.mkdirs();
        int n = 1;
        while (new File(dir, "report-" + n + ".properties").exists())
            n++;
        Properties p = new Properties();
        p.putAll(fields);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "report-" + n + ".properties")),
                StandardCharsets.UTF_8)) {
            p.store(w, null);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new HashMap<String, String>();
        if (query == null)
            return m;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}

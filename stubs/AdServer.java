// AdServer: a plain stand-in for the ad network's server (GetAd.aspx, GetVisitInfo.aspx,
// the ad images and pages) and the app's video list page, for runs and tests on this machine.
// It is not the real service. Ads come from stubs/ads.properties, images from stubs/.
// Run alone from the project root: java stubs/AdServer.java PORT (0 = any free port).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer {
    private final HttpServer server;
    private final ExecutorService pool;
    private final Properties ads = new Properties();
    private final List<String> visits = new ArrayList<>();
    private final byte[] apk;

    private AdServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Path.of("stubs", "ads.properties"), StandardCharsets.US_ASCII)) {
            ads.load(r);
        }
        apk = tinyZip();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(task -> { Thread t = new Thread(task, "AdServer"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static AdServer start(int port) {
        try {
            return new AdServer(port);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The raw query strings of the GetVisitInfo.aspx hits so far, in order. */
    public List<String> visits() {
        synchronized (visits) { return new ArrayList<>(visits); }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        AdServer s = start(Integer.parseInt(args[0]));
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String html = "text/html; charset=UTF-8";
        try (ex) {
            switch (path) {
                case "/GetAd.aspx" -> {
                    String json = "{\"ListContents\":" + ads.getProperty(param(query, "adType"), "[]") + "}";
                    send(ex, 200, "text/plain; charset=GB2312", json.replace("{base}", url()).getBytes(Charset.forName("GB2312")));
                }
                case "/GetVisitInfo.aspx" -> {
                    synchronized (visits) { visits.add(query); }
                    System.out.println("visit: " + query);
                    send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
                }
                case "/ad.png" -> send(ex, 200, "image/png", Files.readAllBytes(Path.of("stubs", "ad.png")));
                case "/ad.gif" -> send(ex, 200, "image/gif", Files.readAllBytes(Path.of("stubs", "ad.gif")));
                case "/page.html" -> send(ex, 200, html, page("Ad page",
                        "<p><a href=\"" + url() + "/app.apk\">Download the app</a></p>"
                        + "<p><a href=\"tel:10086\">Call 10086</a></p>"));
                case "/app.apk" -> {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment;filename=app.apk");
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                }
                case "/list.html" -> send(ex, 200, html, page("Videos",
                        "<ul><li><a href=\"" + url() + "/video1.html\">Video 1</a></li>"
                        + "<li><a href=\"" + url() + "/video2.html\">Video 2</a></li>"
                        + "<li><a href=\"" + url() + "/video3.html\">Video 3</a></li></ul>"));
                case "/video1.html", "/video2.html", "/video3.html" -> {
                    String n = path.substring(6, 7);
                    send(ex, 200, html, page("Video " + n, "<p>Video " + n + " plays here.</p>"));
                }
                default -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A tiny zip standing in for an app package. */
    private static byte[] tinyZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in app package from stubs/AdServer.java; not a real app.\n".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}

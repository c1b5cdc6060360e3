/*
 * Stand-in portal: a small replacement for the app's server, which cannot be had here. It runs on
 * the JDK's own HTTP server on 127.0.0.1:8101 and 127.0.0.1:8102 (both serve the same), and serves
 * the files under its folder (the config service JSONs, the full config, the launch picture, the
 * APK, tab icons and pages) and the handlers the app calls: the location fixes
 * (WebServiceHandler.ashx), logout (UserHandler.ashx), classic reading (ClassicalReadHandler.ashx)
 * and the picture upload (/upload). Kept data goes to a data folder and is served under /stored/.
 * Start: java stubs/portal/Portal.java [www folder, default stubs/portal/www] [data folder, default target/portal]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Portal {
    static final int[] PORTS = {8101, 8102};
    static File www, data;
    static final List<String> fixes = new ArrayList<>();
    static int logouts;

    public static void main(String[] args) throws IOException {
        www = new File(args.length > 0 ? args[0] : "stubs/portal/www");
        data = new File(args.length > 1 ? args[1] : "target/portal");
        List<HttpServer> servers = new ArrayList<>();
        try {
            for (int port : PORTS) {
                servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            }
        } catch (BindException e) {
            System.out.println("portal: a port is taken (" + e.getMessage() + "), one already runs; not starting");
            for (HttpServer s : servers) s.stop(0);
            return;
        }
        for (HttpServer s : servers) {
            s.createContext("/", Portal::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("portal: serving " + www + " on 127.0.0.1:8101 and :8102, data in " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, Part> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), f, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), f);
            switch (path.substring(path.lastIndexOf('/') + 1).toLowerCase()) {
                case "webservicehandler.ashx": fixes(ex, f); break;
                case "userhandler.ashx": user(ex, f); break;
                case "classicalreadhandler.ashx": read(ex, f, files); break;
                case "upload": upload(ex, files.get("file")); break;
                default: file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // POST WarpWeft=<PollLocBean JSON> keeps one fix; any other call lists the kept fixes.
    static void fixes(HttpExchange ex, Map<String, String> f) throws IOException {
        String fix = f.get("WarpWeft");
        if (!"POST".equals(ex.getRequestMethod())) {
            synchronized (fixes) {
                json(ex, 200, "{\"flag\":1,\"total\":" + fixes.size() + ",\"rows\":[" + String.join(",", fixes) + "]}");
            }
            return;
        }
        if (fix == null || !fix.trim().startsWith("{") || !fix.trim().endsWith("}")) {
            json(ex, 400, error("WarpWeft must be a JSON object"));
            return;
        }
        synchronized (fixes) {
            fixes.add(fix.trim());
            json(ex, 200, "{\"flag\":1,\"total\":" + fixes.size() + "}");
        }
    }

    // Operate=Logout ends the session (drops its cookie) and counts it; Operate=Status reads the count.
    static void user(HttpExchange ex, Map<String, String> f) throws IOException {
        String operate = String.valueOf(f.get("Operate"));
        synchronized (Portal.class) {
            if (operate.equalsIgnoreCase("Logout")) {
                logouts++;
                ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=; Path=/; Max-Age=0");
            } else if (!operate.equalsIgnoreCase("Status")) {
                json(ex, 400, error("unknown Operate " + operate));
                return;
            }
            json(ex, 200, "{\"flag\":1,\"logouts\":" + logouts + "}");
        }
    }

    // operate=Detail&id=, operate=List&userID=, operate=SaveRead (multipart: classicalReadId, userId, file).
    static void read(HttpExchange ex, Map<String, String> f, Map<String, Part> files) throws IOException {
        String operate = String.valueOf(f.get("operate"));
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(www, "data/classicread.tsv").toPath())) {
            if (!line.trim().isEmpty()) rows.add(line.split("\t", 4));
        }
        if (operate.equalsIgnoreCase("List")) {
            StringBuilder out = new StringBuilder();
            for (String[] r : rows) {
                File rec = record(f.get("userID"), r[0]);
                out.append(out.length() == 0 ? "" : ",").append("{\"id\":").append(q(r[0])).append(",\"title\":").append(q(r[1]))
                        .append(",\"publishTime\":").append(q(r[2])).append(",\"recorded\":").append(rec.exists())
                        .append(rec.exists() ? ",\"recordUrl\":" + q(stored(ex, rec)) : "").append("}");
            }
            json(ex, 200, "{\"total\":" + rows.size() + ",\"rows\":[" + out + "]}");
            return;
        }
        String id = operate.equalsIgnoreCase("SaveRead") ? f.get("classicalReadId") : f.get("id");
        String[] row = null;
        for (String[] r : rows) if (r[0].equals(id)) row = r;
        if (row == null) {
            json(ex, 404, error("no classic reading with id " + id));
        } else if (operate.equalsIgnoreCase("Detail")) {
            json(ex, 200, "{\"rows\":{\"id\":" + q(row[0]) + ",\"title\":" + q(row[1]) + ",\"publishTime\":" + q(row[2])
                    + ",\"content\":" + q(row[3]) + "}}");
        } else if (operate.equalsIgnoreCase("SaveRead")) {
            Part part = files.get("file");
            if (f.get("userId") == null || part == null) {
                json(ex, 400, error("SaveRead needs userId and a recording"));
                return;
            }
            File rec = record(f.get("userId"), id);
            rec.getParentFile().mkdirs();
            Files.write(rec.toPath(), part.content);
            json(ex, 200, "{\"flag\":1,\"url\":" + q(stored(ex, rec)) + "}");
        } else {
            json(ex, 400, error("unknown operate " + operate));
        }
    }

    static File record(String user, String id) {
        return new File(data, "records/" + safe(String.valueOf(user)) + "/" + safe(id) + ".amr");
    }

    // Stores the multipart field "file" and answers where it can be downloaded.
    static void upload(HttpExchange ex, Part part) throws IOException {
        if (part == null) {
            json(ex, 400, error("no multipart field file"));
            return;
        }
        File dir = new File(data, "uploads");
        dir.mkdirs();
        File saved = Files.createTempFile(dir.toPath(), "", "-" + safe(part.name)).toFile();
        Files.write(saved.toPath(), part.content);
        json(ex, 200, "{\"flag\":1,\"name\":" + q(part.name) + ",\"size\":" + part.content.length + ",\"url\":" + q(stored(ex, saved)) + "}");
    }

    // Files of the www folder (a folder's index.html for the folder), and kept files of the data folder under /stored/.
    static void file(HttpExchange ex, String path) throws IOException {
        boolean kept = path.startsWith("/stored/");
        File root = (kept ? data : www).getCanonicalFile();
        File f = new File(root, kept ? path.substring(8) : path).getCanonicalFile();
        if (f.isDirectory()) f = new File(f, "index.html");
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<String, String> types = Map.of("json", "application/json; charset=utf-8", "html", "text/html; charset=utf-8",
                "png", "image/png", "gif", "image/gif", "jpg", "image/jpeg", "apk", "application/vnd.android.package-archive",
                "txt", "text/plain; charset=utf-8", "amr", "audio/amr");
        send(ex, 200, types.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(f.toPath()));
    }

    static String stored(HttpExchange ex, File f) throws IOException {
        String rel = data.getCanonicalFile().toPath().relativize(f.getCanonicalFile().toPath()).toString().replace('\\', '/');
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/stored/" + rel;
    }

    static class Part {
        final String name;
        final byte[] content;

        Part(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    // multipart/form-data: fields go to f, file parts (those with a filename) to files.
    static void multipart(byte[] body, String boundary, Map<String, String> f, Map<String, Part> files) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') break;
            int head = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(all, delimiter, head + 4);
            if (next < 0) break;
            String headers = new String(all, start, head - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(all, head + 4, next);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (name != null && fileName != null) files.put(name, new Part(fileName, content));
            else if (name != null) f.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // application/x-www-form-urlencoded (and query strings); a '%' not followed by two hex digits stays as it is.
    static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), StandardCharsets.UTF_8);
    }

    static String safe(String s) {
        return s.replaceAll("[^\\w.-]", "_").replaceAll("^\\.+", "_");
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String error(String message) {
        return "{\"flag\":0,\"message\":" + q(message) + "}";
    }

    static void json(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}

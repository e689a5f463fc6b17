// Stand-in for the portal (portal.example, wifi.portal.example, print.portal.example), a server that
// can't be had here. It serves only what the app calls: GET /login, the sign-in, which sets a session
// cookie; and the push long-polls (/push-wait, /push-wait.php), answered per host from an events file.
// The events file has one event a line, tab-separated: host, type, title, body, url. An event's number
// is its place among its host's lines (1, 2, ...); the file is read on each poll.
// Run from the project's folder, as root (port 443): java stubs/PortalStandIn.java EVENTS_FILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStandIn {
    static final long HOLD_MS = 10_000;
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    static Path events;

    public static void main(String[] args) throws Exception {
        events = Path.of(args[0]);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/portal.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/login", PortalStandIn::login);
        server.createContext("/push-wait", PortalStandIn::pushWait);
        server.start();
        System.out.println("portal stand-in listening on 443");
    }

    static void login(HttpExchange ex) throws java.io.IOException {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Domain=portal.example; Path=/; Secure; HttpOnly");
        send(ex, 200, "text/html; charset=utf-8", "<!doctype html><title>portal</title><p>signed in</p>");
    }

    static void pushWait(HttpExchange ex) throws java.io.IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        if (sessions.stream().noneMatch(s -> cookie.contains("session=" + s))) {
            log(ex, host, 401);
            send(ex, 401, "application/json", "{\"ok\":false}");
            return;
        }
        Matcher query = Pattern.compile("(?:^|&)after=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        long after = query.find() ? Long.parseLong(query.group(1)) : 0;
        long until = System.currentTimeMillis() + HOLD_MS;
        List<String[]> fresh = eventsAfter(host, after);
        while (fresh.isEmpty() && System.currentTimeMillis() < until) {
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            fresh = eventsAfter(host, after);
        }
        StringJoiner list = new StringJoiner(",");
        for (String[] e : fresh) {
            list.add("{\"type\":" + quote(e[1]) + ",\"title\":" + quote(e[2]) + ",\"body\":" + quote(e[3]) + ",\"url\":" + quote(e[4]) + "}");
        }
        log(ex, host, 200);
        send(ex, 200, "application/json", "{\"ok\":true,\"events\":[" + list + "],\"last\":" + (after + fresh.size()) + "}");
    }

    static List<String[]> eventsAfter(String host, long after) throws java.io.IOException {
        List<String[]> out = new ArrayList<>();
        long number = 0;
        for (String line : Files.readAllLines(events)) {
            String[] e = line.split("\t", 5);
            if (e.length == 5 && e[0].equals(host) && ++number > after) out.add(e);
        }
        return out;
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void log(HttpExchange ex, String host, int code) {
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " " + code);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}

/*
 * Stand-in for the app's API server, which these machines lack: coupon list, search and red code.
 * Coupons and red-code rules come from coupons.json beside this file; issued codes are kept in
 * memory. Runs reach it through the JVM settings http.proxyHost=127.0.0.1, http.proxyPort=<port>;
 * https requests through https.proxyHost=127.0.0.1, https.proxyPort=<tls proxy port>, a CONNECT
 * tunnel to its TLS side, whose self-signed certificate (api.example, redcode.example) is in api.p12
 * beside this file: the client trusts it with javax.net.ssl.trustStore=<api.p12>,
 * javax.net.ssl.trustStorePassword=stubpass.
 * Start: java -cp <classes>:<gson.jar> server.ApiServer [port] [data file]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final String DATA_FILE = "stubs/server/coupons.json";
    public static final String KEY_STORE = "stubs/server/api.p12";
    private static final char[] KEY_PASSWORD = "stubpass".toCharArray();
    private static final int PAGE_SIZE = 10;
    private static final int ALL = 11;

    private final Gson gson = new Gson();
    private final JsonArray coupons;
    private final JsonObject red;
    /** date -> (deviceid -> code issued that day) */
    private final Map<String, Map<String, String>> issued = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;

    public ApiServer(int port, File dataFile) throws IOException {
        JsonObject root = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        coupons = root.getAsJsonArray("coupons");
        red = root.getAsJsonObject("redcode");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{server, tls}) {
            s.createContext("/api.php", ex -> answer(ex, list(params(ex))));
            s.createContext("/api.php/index/index/search", ex -> answer(ex, search(params(ex))));
            s.createContext("/api.php/red/getcode", ex -> answer(ex, redCode(params(ex))));
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(new File(KEY_STORE).toPath())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200 and then relays the bytes both ways to the TLS side. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // the CONNECT line and its headers end with an empty line
            for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(in, target));
            // when the TLS side ends, both sockets close, which also ends the other direction
            copy(target.getInputStream(), c);
        } catch (IOException e) {
            // the connection is gone
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void daemon(Runnable body) {
        Thread t = new Thread(body);
        t.setDaemon(true);
        t.start();
    }

    public static ApiServer start(int port, File dataFile) throws IOException {
        ApiServer s = new ApiServer(port, dataFile);
        s.server.start();
        s.tls.start();
        daemon(s::acceptTunnels);
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The port to give as https.proxyPort. */
    public int getTlsProxyPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("API server on 127.0.0.1:" + s.getPort() + ", TLS proxy on 127.0.0.1:" + s.getTlsProxyPort());
    }

    private Map<String, Object> list(Map<String, String> p) {
        int cat = toInt(p.get("cat"));
        JsonArray found = new JsonArray();
        for (JsonElement c : coupons) {
            if (cat == ALL || c.getAsJsonObject().get("cat").getAsInt() == cat) {
                found.add(c);
            }
        }
        return page(found, toInt(p.get("page")));
    }

    private Map<String, Object> search(Map<String, String> p) {
        String keyword = p.get("keyword");
        JsonArray found = new JsonArray();
        for (JsonElement c : coupons) {
            if (keyword != null && !keyword.isEmpty() && c.getAsJsonObject().get("title").getAsString().contains(keyword)) {
                found.add(c);
            }
        }
        return page(found, toInt(p.get("page")));
    }

    /** Page numbers start at 1; total is the number of pages. */
    private Map<String, Object> page(JsonArray found, int page) {
        int from = (page - 1) * PAGE_SIZE;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < found.size() && i < from + PAGE_SIZE; i++) {
            data.add(found.get(i));
        }
        boolean state = data.size() > 0;
        return reply(state, state ? "ok" : "empty", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE, data);
    }

    private synchronized Map<String, Object> redCode(Map<String, String> p) {
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(sign(p))) {
            return reply(false, "sign error", 0, null);
        }
        String device = p.get("deviceid");
        JsonObject data = new JsonObject();
        for (String key : new String[]{"cmd", "minclicktotal", "weixinNumber", "weixinName"}) {
            data.add(key, red.get(key));
        }
        if (compareVersion(p.get("version"), red.get("minVersion").getAsString()) < 0) {
            return reply(false, "10018", 0, data);
        }
        String today = LocalDate.now().toString();
        if (today.compareTo(red.get("endDate").getAsString()) > 0) {
            return reply(false, "10012", 0, data);
        }
        Map<String, String> todays = issued.computeIfAbsent(today, k -> new HashMap<>());
        JsonArray pool = red.getAsJsonArray("pool");
        if ("2".equals(p.get("codetype")) && !todays.containsKey(device) && todays.size() < pool.size()) {
            todays.put(device, pool.get(todays.size()).getAsString());
        }
        if (!todays.containsKey(device)) {
            // none for this device: 10017 once today's pool is used up, else 10010
            return reply(false, todays.size() >= pool.size() ? "10017" : "10010", 0, data);
        }
        data.addProperty("code", todays.get(device));
        data.addProperty("userid", userIds.computeIfAbsent(device, k -> String.valueOf(10001 + userIds.size())));
        return reply(true, "ok", 0, data);
    }

    /** MD5 hex of the parameters other than sign, sorted by name, as k=v&k=v. */
    static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int compareVersion(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : "0") - toInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> reply(boolean state, String msg, int total, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("state", state);
        r.put("msg", msg);
        r.put("total", total);
        r.put("data", data);
        return r;
    }

    /** Query string and form body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private void answer(HttpExchange ex, Map<String, Object> reply) throws IOException {
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

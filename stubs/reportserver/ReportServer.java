package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the report server (a remote service that can't be had here), on this machine's
 * loopback. Run it alone with "java stubs/reportserver/ReportServer.java [port]" (8765 by default).
 *
 * POST /error takes an error report and stores its text. A POST to any other path takes the upload
 * form "p=holmes&...&appkey=K&...&content=BASE64", URL-encoded: the content is the payload JSON,
 * whose "data" is base64 of a 16-byte IV and the AES/CBC encrypted report, keyed by the first 16
 * bytes of SHA-256(K). Each decrypted report and its form are stored under a server id generated
 * for it, and the answer is 200 with {"sid":"id"}, or the status set by setStatus with no body.
 */
public class ReportServer {
    private final HttpServer server;
    private final Map<String, String> reports = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    private final List<String> errors = new ArrayList<>();
    private volatile int status = 200;

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handleReport);
        server.createContext("/error", this::handleError);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new ReportServer(port);
        System.out.println("report server on http://localhost:" + port);
    }

    /**
     * The decrypted reports by the server id each was answered with, in arrival order.
     */
    public synchronized Map<String, String> reports() {
        return new LinkedHashMap<>(reports);
    }

    /**
     * The decoded form fields of the report that the server answered with this id.
     */
    public synchronized Map<String, String> form(String sid) {
        return forms.get(sid);
    }

    public synchronized List<String> errors() {
        return new ArrayList<>(errors);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void stop() {
        server.stop(0);
    }

    private void handleError(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        synchronized (this) {
            errors.add(text);
        }
        System.out.println("error report: " + text);
        respond(exchange, 200, "");
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        String report;
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            String payload = new String(Base64.getDecoder().decode(form.get("content")), UTF_8);
            report = decrypt(form.get("appkey"), jsonString(payload, "data"));
        } catch (Exception e) {
            respond(exchange, 400, e.toString());
            return;
        }
        if (status != 200) {
            respond(exchange, status, "");
            return;
        }
        String sid = UUID.randomUUID().toString();
        synchronized (this) {
            reports.put(sid, report);
            forms.put(sid, form);
        }
        System.out.println("report " + sid + ": " + report);
        respond(exchange, 200, "{\"sid\":\"" + sid + "\"}");
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("no " + key);
        }
        return m.group(1).replace("\\/", "/");
    }

    private static String decrypt(String appKey, String data) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(data);
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}

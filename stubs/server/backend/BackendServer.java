// Stand-in for the app's backend server at Define.SERVER_URL (http://app.sonar.example:8000, not reachable here):
// runs in-process on 127.0.0.1 with the JDK's com.sun.net.httpserver and answers DataSource's requests from seed.json and its own state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The envelope is the one DataSource reads: {"error_code": 0, "ret": ...} with status 200 on success, and a non-2xx
 * status with {"error_code": N} on failure. POST and PUT carry JSON bodies (the avatar a multipart body), GET and
 * DELETE carry query strings. Requests that need a user send "Authorization: Token <auth_token>".
 */
public class BackendServer {

    static final int BAD_REQUEST = 10000400;
    static final int NOT_LOGGED_IN = 10000401;
    static final int NOT_FOUND = 10000404;

    private final HttpServer m_server;
    private final String m_url;
    Accounts accounts;
    Content content;
    private int m_requests;
    private final Map<String, Integer> m_failing = new HashMap<>();

    private BackendServer() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_url = "http://127.0.0.1:" + m_server.getAddress().getPort();
        reset();
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    // Back to the seed: the accounts, content and captchas of a new server
    public synchronized void reset() {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accounts = new Accounts(this, seed);
        content = new Content(this, seed);
        m_requests = 0;
        m_failing.clear();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // "http://127.0.0.1:PORT", no trailing slash, the form Define.SERVER_URL takes
    public String url() {
        return m_url;
    }

    public void stop() {
        m_server.stop(0);
    }

    // The last captcha made for the phone, whatever its purpose; null if none was asked for
    public synchronized String lastCaptcha(String phone) {
        return accounts.lastCaptcha.get(phone);
    }

    // purpose: "register", "sns_register" or "reset" (the sms/voice captcha path asked for)
    public synchronized String lastCaptcha(String phone, String purpose) {
        return accounts.captchas.get(purpose + ":" + phone);
    }

    // Corrections sent so far, each with "username", "bulletin_id", "summary"
    public synchronized List<Map<String, String>> corrections() {
        return new ArrayList<>(content.corrections);
    }

    // device_token -> push_token, as sent to /account/api/device/pushtoken/
    public synchronized Map<String, String> pushTokens() {
        return new HashMap<>(accounts.pushTokens);
    }

    // device_token -> user name, as linked by /account/api/device/user/ (or a pushtoken call with a user)
    public synchronized Map<String, String> deviceUsers() {
        return new HashMap<>(accounts.deviceUsers);
    }

    // Requests answered so far
    public synchronized int requestCount() {
        return m_requests;
    }

    // Changes the version record /version/android gives (downloadUrl stays)
    public synchronized void setVersion(String minVersion, String targetVersion) {
        content.version.addProperty("minVersion", minVersion);
        content.version.addProperty("targetVersion", targetVersion);
    }

    // Requests whose path starts with the prefix fail until reset(): errorCode > 0 answers 400 with that error code,
    // 0 answers 500 with an HTML page, as a broken server does
    public synchronized void fail(String pathPrefix, int errorCode) {
        m_failing.put(pathPrefix, errorCode);
    }

    // A path the server serves itself ("/media/...") made absolute; other strings unchanged
    String abs(String path) {
        return (path != null && path.startsWith("/")) ? m_url + path : path;
    }

    // ---------------------------------------------------------------------------------------------

    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code) {
            super("error " + code);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError error(int code) {
        return new ApiError(400, code);
    }

    static class Raw500 extends RuntimeException {
    }

    // A reply that is not the JSON envelope: a file or a web page
    static class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static class Part {
        String name;
        String fileName;
        String type;
        byte[] data;
    }

    class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final byte[] raw;
        final String authorization;
        private JsonElement m_body;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            // Volley may send Content-Type twice (the header DataSource adds and the body's type)
            String type = "";
            List<String> types = ex.getRequestHeaders().get("Content-Type");
            if (types != null) {
                for (String t : types) {
                    if (type.isEmpty() || t.toLowerCase().startsWith("multipart/")) {
                        type = t;
                    }
                }
            }
            contentType = type;
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            this.raw = raw;
        }

        boolean multipart() {
            return contentType.toLowerCase().startsWith("multipart/");
        }

        JsonElement body() {
            if (m_body == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                m_body = (text.isEmpty() || multipart()) ? JsonNull.INSTANCE : JsonParser.parseString(text);
            }
            return m_body;
        }

        // A parameter from the JSON body (POST/PUT) or the query (GET/DELETE); null when absent or JSON null
        String str(String name) {
            JsonElement b = body();
            if (b.isJsonObject()) {
                JsonElement v = b.getAsJsonObject().get(name);
                return (v == null || v.isJsonNull()) ? null : v.getAsString();
            }
            return query.get(name);
        }

        boolean has(String name) {
            return str(name) != null;
        }

        int offset() {
            String v = str("offset");
            return v == null ? 0 : Integer.parseInt(v.trim());
        }

        JsonArray array() {
            JsonElement b = body();
            if (!b.isJsonArray()) {
                throw error(BAD_REQUEST);
            }
            return b.getAsJsonArray();
        }

        // The user of the Authorization token, or null
        Accounts.User user() {
            if (authorization == null || !authorization.startsWith("Token ")) {
                return null;
            }
            return accounts.userOfToken(authorization.substring(6).trim());
        }

        Accounts.User needUser() {
            Accounts.User u = user();
            if (u == null) {
                throw new ApiError(401, NOT_LOGGED_IN);
            }
            return u;
        }

        Map<String, Part> parts() {
            return parseMultipart(raw, contentType);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object ret;
            synchronized (this) {
                m_requests++;
                Req r = new Req(ex, readAll(ex.getRequestBody()));
                for (Map.Entry<String, Integer> f : m_failing.entrySet()) {
                    if (r.path.startsWith(f.getKey())) {
                        if (f.getValue() > 0) {
                            throw new ApiError(400, f.getValue());
                        }
                        throw new Raw500();
                    }
                }
                ret = accounts.route(r);
                if (ret == null) {
                    ret = content.route(r);
                }
                if (ret == null) {
                    throw new ApiError(404, NOT_FOUND);
                }
            }
            if (ret instanceof Raw) {
                type = ((Raw) ret).type;
                out = ((Raw) ret).data;
            } else {
                JsonObject envelope = new JsonObject();
                envelope.addProperty("error_code", 0);
                envelope.add("ret", (JsonElement) ret);
                out = envelope.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Raw500 e) {
            status = 500;
            type = "text/html";
            out = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = e.status;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("error_code", e.code);
            out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("error_code", BAD_REQUEST);
            out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"");

    // multipart/form-data: "--boundary" CRLF headers CRLF CRLF data, each part ended by CRLF "--boundary", the last by "--"
    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return parts;
        }
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = indexOf(body, "\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 1;
            int headerEnd = indexOf(body, blank, start - 2);
            int end = indexOf(body, delimiter, headerEnd);
            if (start <= 0 || headerEnd < 0 || end < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-disposition")) {
                    Matcher m = NAME.matcher(value);
                    part.name = m.find() ? m.group(1) : null;
                    m = FILE_NAME.matcher(value);
                    part.fileName = m.find() ? m.group(1) : null;
                } else if (name.equals("content-type")) {
                    part.type = value;
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + blank.length, end);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

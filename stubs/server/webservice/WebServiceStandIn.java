/*
 * Stand-in for the app's web service (the real one cannot be had here): one small HTTPS server on
 * the JDK's HttpsServer, bound to 127.0.0.1 only. The app reaches it when its base_url preference
 * is getBaseUrl() ("127.0.0.1:<port>"). Its certificate is self-signed for 127.0.0.1, made once a
 * run with the JDK's keytool, and this JVM's clients are set to trust it. JSON in, JSON out; a route is chosen by the LAST path
 * segment, so every folder the app uses (/idealmoneyservice/, /moneyservice/, /service/,
 * /appservice/, /webservices/, /idealwebservices/ ...) works. Every request and reply is logged to
 * System.out in one line.
 *
 * - Licence server, always refuses: IsScratchcardValidV3 and ActivateScratchcardnewV3 answer
 *   {"<Name>Result":{"Result":false,"Message":...}}; MakeScratchCardByPromoCode answers a Result
 *   object with a Message and no ScratchcardValue; GetScratchCardDetailByMultipleProductNew
 *   answers [] (no cards).
 * - Sign-in, plain stand-in: MobileRegistration and ResendMobileVarificationCode issue a random
 *   5-digit code for the MobileNumber (logged as "OTP for <number>: <code>", kept in memory) and
 *   answer {"Result":200}; VarifyMobileNumber answers {"Result":200} when VarificationNumber is the
 *   latest code issued for that number, else {"Result":400,"Message":...}.
 * - The rest do real work on the data folder given at start. Layout (sub-folders and files are
 *   made when first written; the stand-in only reads the others):
 *     devices.jsonl                 AddDeviceInfo requests, one JSON object a line
 *     appversions.jsonl             updateappversion requests, one JSON object a line
 *     usage.jsonl                   InsertProductUsageNew rows, one JSON object a line
 *     apk/<versionName>.apk         APKs offered by GetLatestAPk (newest above CurrentVersion)
 *     branding/<licenceNo>.json     GetClientDetail reply object for a licence number: DisplayName,
 *                                   Logo, FeatureGraphics, FeatureGraphics1; an image given as a
 *                                   plain file name is served from branding/<file>
 *     elearning/<SSMId>.json        GeteLearningUpdateDetail updates of one SSMId: one update object
 *                                   or an array of them, each as LevelSelectionActivity applies it
 *                                   (VersionId, SSMId, DeleteMedia, DeleteTopic, DeleteSubTopic,
 *                                   AddOrUpdateTopic, AddOrUpdateSubTopicMaster, AddOrUpdateMedia);
 *                                   only those above the asked ClientVersion are sent
 *   GET /download/<relative path> serves <data>/<relative path> (404 when absent).
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves every HTTPS exchange through one context: handle sends /download/ paths to download,
 * parses any other body as JSON (null when unreadable) and lets route pick a reply by the last
 * path segment. An unknown name gets 404, and any runtime or I/O failure gets 500 carrying the
 * exception text. tls() also replaces this JVM's default SSL context, socket factory and
 * trust-store properties, so clients here trust the server only after start has run once. Issued
 * codes live only in this instance's memory, the newest per number replacing older ones, and
 * append is synchronised so concurrent requests never interleave lines in the data folder's files.
 */
public class WebServiceStandIn {

    private static final String[] USAGE_KEYS = {"ProductId", "StandardId", "SubjectId", "ProductFunctionId",
            "DeviceId", "UsageDate", "LicenceNumber"};
    private static final String[] BRANDING_IMAGES = {"Logo", "FeatureGraphics", "FeatureGraphics1"};
    private static final String[] UPDATE_LISTS = {"DeleteMedia", "DeleteTopic", "DeleteSubTopic",
            "AddOrUpdateTopic", "AddOrUpdateMedia"};

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private WebServiceStandIn(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static WebServiceStandIn start(int port, File dataDir) {
        try {
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            WebServiceStandIn standIn = new WebServiceStandIn(server, dataDir);
            server.createContext("/", standIn::handle);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext tls;

    /**
     * The server's TLS context, made once: a key pair and a self-signed certificate for 127.0.0.1
     * from keytool. Clients in this JVM trust it: URL connections (Volley, downloads) through the
     * default socket factory, the Apache client through the trust store properties.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = File.createTempFile("webservice-standin", ".p12");
                store.delete();
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "365", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, "standin".toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "standin".toCharArray());
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                SSLContext.setDefault(context);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                System.setProperty("javax.net.ssl.trustStore", store.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The latest code issued for a mobile number, or null.
     */
    public String codeFor(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String line = exchange.getRequestMethod() + " " + path;
        try {
            if (path.startsWith("/download/")) {
                download(exchange, path.substring("/download/".length()), line);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            line += " " + body.replace('\r', ' ').replace('\n', ' ');
            JsonElement request = parse(body);
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonElement reply = route(name, request);
            if (reply == null) {
                send(exchange, 404, message("No such service: " + name), line);
            } else {
                send(exchange, 200, reply, line);
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, message(e.toString()), line);
        }
    }

    private JsonElement route(String name, JsonElement request) throws IOException {
        switch (name) {
            case "IsScratchcardValidV3":
            case "ActivateScratchcardnewV3":
                return wrap(name + "Result", refusal("Activation refused by the licence server."));
            case "MakeScratchCardByPromoCode":
                return wrap(name + "Result", refusal("Promo code refused by the licence server."));
            case "GetScratchCardDetailByMultipleProductNew":
                return new JsonArray();
            case "MobileRegistration":
            case "ResendMobileVarificationCode":
                return issueCode(request);
            case "VarifyMobileNumber":
                return verifyCode(request);
            case "AddDeviceInfo":
                return record(request, "devices.jsonl", "AddDeviceInfoResult");
            case "updateappversion":
                return record(request, "appversions.jsonl", "UpdateAppVersionResult");
            case "GetLatestAPk":
                return latestApk(request);
            case "GetClientDetail":
                return clientDetail(request);
            case "GeteLearningUpdateDetail":
                return elearningUpdates(request);
            case "InsertProductUsageNew":
                return productUsage(request);
            default:
                return null;
        }
    }

    private JsonElement issueCode(JsonElement request) {
        String mobile = string(request, "MobileNumber");
        if (mobile == null || mobile.isEmpty()) {
            return result(400, "Mobile number is missing");
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", 200);
        return reply;
    }

    private JsonElement verifyCode(JsonElement request) {
        String mobile = string(request, "MobileNumber");
        String code = string(request, "VarificationNumber");
        String issued = mobile == null ? null : codes.get(mobile);
        if (issued == null) {
            return result(400, "No verification code was sent to this number");
        }
        if (!issued.equals(code)) {
            return result(400, "Invalid verification code");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", 200);
        return reply;
    }

    private JsonElement record(JsonElement request, String file, String resultName) throws IOException {
        JsonObject reply = new JsonObject();
        if (request == null || !request.isJsonObject()) {
            reply.addProperty(resultName, false);
            return reply;
        }
        append(file, List.of(request));
        reply.addProperty(resultName, true);
        return reply;
    }

    private JsonElement latestApk(JsonElement request) {
        String current = string(request, "CurrentVersion");
        if (current == null) {
            current = "0";
        }
        String best = null;
        File[] files = new File(dataDir, "apk").listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (!file.isFile() || !fileName.endsWith(".apk")) {
                    continue;
                }
                String version = fileName.substring(0, fileName.length() - ".apk".length());
                if (compareVersions(version, current) > 0 && (best == null || compareVersions(version, best) > 0)) {
                    best = version;
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (best == null) {
            reply.add("GetLatestAPkResult", JsonNull.INSTANCE);
        } else {
            JsonObject apk = new JsonObject();
            apk.addProperty("Version", best);
            apk.addProperty("APKPath", "https://" + getBaseUrl() + "/download/apk/" + best + ".apk");
            reply.add("GetLatestAPkResult", apk);
        }
        return reply;
    }

    private JsonElement clientDetail(JsonElement request) throws IOException {
        String licence = string(request, "LicenceNumber");
        File file = licence != null && isPlainName(licence) ? new File(dataDir, "branding/" + licence + ".json") : null;
        JsonObject detail;
        if (file != null && file.isFile()) {
            detail = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : BRANDING_IMAGES) {
                String value = string(detail, key);
                if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")
                        && !value.startsWith("http://") && !value.startsWith("https://")) {
                    detail.addProperty(key, "https://" + getBaseUrl() + "/download/branding/" + value);
                }
            }
        } else {
            // no branding for this licence: every field null, which the app treats as "not branded"
            detail = new JsonObject();
            detail.add("DisplayName", JsonNull.INSTANCE);
            for (String key : BRANDING_IMAGES) {
                detail.add(key, JsonNull.INSTANCE);
            }
        }
        return wrap("GetClientDetailResult", detail);
    }

    private JsonElement elearningUpdates(JsonElement request) throws IOException {
        JsonArray updates = new JsonArray();
        JsonElement asked = request != null && request.isJsonObject() ? request.getAsJsonObject().get("obj") : null;
        if (asked != null && asked.isJsonArray()) {
            Set<Integer> done = new HashSet<>();
            for (JsonElement item : asked.getAsJsonArray()) {
                if (!item.isJsonObject() || !item.getAsJsonObject().has("SSMId")) {
                    continue;
                }
                int ssmId = item.getAsJsonObject().get("SSMId").getAsInt();
                int clientVersion = item.getAsJsonObject().has("ClientVersion")
                        ? item.getAsJsonObject().get("ClientVersion").getAsInt() : 0;
                File file = new File(dataDir, "elearning/" + ssmId + ".json");
                if (!done.add(ssmId) || !file.isFile()) {
                    continue;
                }
                JsonElement held = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                List<JsonObject> newer = new ArrayList<>();
                for (JsonElement element : held.isJsonArray() ? held.getAsJsonArray() : List.of(held)) {
                    JsonObject update = element.getAsJsonObject();
                    if (update.get("VersionId").getAsInt() > clientVersion) {
                        if (!update.has("SSMId")) {
                            update.addProperty("SSMId", ssmId);
                        }
                        for (String key : UPDATE_LISTS) {
                            if (!update.has(key)) {
                                update.add(key, new JsonArray());
                            }
                        }
                        newer.add(update);
                    }
                }
                newer.sort((a, b) -> Integer.compare(a.get("VersionId").getAsInt(), b.get("VersionId").getAsInt()));
                for (JsonObject update : newer) {
                    updates.add(update);
                }
            }
        }
        return wrap("GeteLearningUpdateDetailResult", updates);
    }

    private JsonElement productUsage(JsonElement request) throws IOException {
        JsonElement rows = request != null && request.isJsonObject() ? request.getAsJsonObject().get("tbl") : null;
        JsonObject inner = new JsonObject();
        if (rows == null || !rows.isJsonArray()) {
            inner.addProperty("Error", "No usage rows (tbl) in the request");
        } else {
            List<JsonElement> stored = new ArrayList<>();
            for (JsonElement row : rows.getAsJsonArray()) {
                String missing = null;
                for (String key : USAGE_KEYS) {
                    if (!row.isJsonObject() || !row.getAsJsonObject().has(key)) {
                        missing = key;
                        break;
                    }
                }
                if (missing != null) {
                    inner.addProperty("Error", "Usage row " + (stored.size() + 1) + " lacks " + missing);
                    break;
                }
                stored.add(row);
            }
            if (!inner.has("Error")) {
                append("usage.jsonl", stored);
                inner.addProperty("Key", String.valueOf(stored.size()));
            }
        }
        JsonObject reply = new JsonObject();
        // the service sends its result as a JSON string holding the inner object
        reply.addProperty("InsertProductUsageNewResult", inner.toString());
        return reply;
    }

    private void download(HttpExchange exchange, String relative, String line) throws IOException {
        File root = dataDir.getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, message("Not found: " + relative), line);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
        System.out.println(line + " -> 200 (" + file.length() + " bytes)");
    }

    private void send(HttpExchange exchange, int status, JsonElement reply, String line) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(line + " -> " + status + " " + reply);
    }

    private synchronized void append(String fileName, List<JsonElement> lines) throws IOException {
        File file = new File(dataDir, fileName);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (JsonElement element : lines) {
                writer.write(element.toString());
                writer.write("\n");
            }
        }
    }

    /**
     * Compares dotted version numbers part by part ("1.10" > "1.9"; missing parts count as 0).
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Long.compare(number(left, i), number(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static boolean isPlainName(String name) {
        return name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*");
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonElement object, String key) {
        if (object == null || !object.isJsonObject()) {
            return null;
        }
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return reply;
    }

    private static JsonObject refusal(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Result", false);
        result.addProperty("Message", message);
        return result;
    }

    private static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", code);
        reply.addProperty("Message", message);
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", text);
        return reply;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "webservice-data");
        WebServiceStandIn standIn = start(port, dataDir);
        System.out.println("Web service stand-in on https://" + standIn.getBaseUrl() + "/ (base_url "
                + standIn.getBaseUrl() + "), data folder " + dataDir.getAbsolutePath());
    }
}

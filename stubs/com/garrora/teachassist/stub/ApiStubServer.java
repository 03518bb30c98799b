// Stand-in for the app's API server (RetrofitClient's TEST_HOST / RELEASE_HOST), which can't be had here.
// It serves exactly the NetApi endpoints on 127.0.0.1 (ephemeral port) from seed.json beside it and from the
// requests themselves, answering in NetworkHelper's envelope {"code":0,"message":"ok","data":...}.
// Point the app at it with the system property teachassist.api.host=baseUrl() before RetrofitClient.init.
//
// correct/check rule: an image that doesn't decode (or isn't in this server's store) is not conform
// (isComformity false -> UNRECOGNIZED); a decoded image whose luminance spread (max - min) is under 32,
// i.e. almost entirely one flat colour with nothing written on it, is illegal (inspectRes false -> ILLEGAL);
// anything else passes.
package com.garrora.teachassist.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiStubServer {
    /** A request as received: its path and body text (for an upload, "file=<filename>"). */
    public record Recorded(String path, String body) {}

    /** CorrectionStatus.fromInt values: 0 not submitted, 1 correcting, 2 completed, 3 failed. */
    static final int CORRECTING = 1;
    private static final String UPLOAD = "/v1/resource/file/upload";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileIds = new AtomicInteger();
    private final List<JsonObject> essays = new ArrayList<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();

    /** An answer with a non-zero code. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private ApiStubServer(JsonObject seed) throws IOException {
        this.seed = seed;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server seeded from seed.json on a free loopback port. */
    public static ApiStubServer start() {
        try (Reader r = new InputStreamReader(ApiStubServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            return new ApiStubServer(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public List<Recorded> requests() { return requests; }

    public static void main(String[] args) {
        ApiStubServer s = start();
        System.out.println("API stub server on " + s.baseUrl() + "  (-Dteachassist.api.host=" + s.baseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            requests.add(new Recorded(path, ""));
            byte[] f = files.get(path.substring(7));
            if (f == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
            return;
        }
        String[] part = path.equals(UPLOAD) ? filePart(ex.getRequestHeaders().getFirst("Content-Type"), in) : null;
        requests.add(new Recorded(path, part != null ? "file=" + part[0] : new String(in, UTF_8)));
        JsonObject answer;
        int status = 200;
        try {
            JsonObject req = in.length == 0 || path.equals(UPLOAD) ? new JsonObject()
                    : JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject();
            answer = obj("code", 0, "message", "ok", "data", answer(path, req, part));
        } catch (Fail f) {
            status = f.code == 404 && f.getMessage().startsWith("no such path") ? 404 : 200;
            answer = obj("code", f.code, "message", f.getMessage(), "data", null);
        } catch (RuntimeException e) {
            answer = obj("code", 500, "message", String.valueOf(e), "data", null);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
    }

    private synchronized Object answer(String path, JsonObject req, String[] part) {
        switch (path) {
            case UPLOAD: {
                if (part == null) throw new Fail(400, "缺少文件 file");
                String name = part[0], ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                String id = fileIds.incrementAndGet() + ext;
                files.put(id, part[1].getBytes(ISO_8859_1));
                return obj("list", List.of(obj("url", baseUrl() + "/files/" + id)));
            }
            case "/v1/class/photo/automatic-box": return box(image(req));
            case "/v1/class/correct/check": return check(image(req));
            case "/v1/class/homework/list":
            case "/v1/class/homework/search": return homeworks(req);
            case "/v1/class/correct/students": {
                JsonArray list = seed.getAsJsonObject("students").getAsJsonArray(str(req, "hwId"));
                return obj("students", list == null ? new JsonArray() : list);
            }
            case "/v1/class/correct/submit": {
                JsonArray list = seed.getAsJsonObject("students").getAsJsonArray(str(req, "hwId"));
                for (JsonElement e : list == null ? new JsonArray() : list) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("id").getAsString().equals(str(req, "studentId"))) {
                        s.addProperty("status", CORRECTING);
                        s.add("imageUrls", req.get("imageUrls"));
                        return s;
                    }
                }
                throw new Fail(404, "学生不存在");
            }
            case "/wordscape/composition/v1/add": {
                JsonObject essay = obj("id", "essay" + (essays.size() + 1),
                        "imageUrls", req.get("imageUrls"), "requirements", req.get("requirements"));
                essays.add(essay);
                return essay;
            }
            case "/v1/jzapp/proxy": return proxy(req);
            default: throw new Fail(404, "no such path: " + path);
        }
    }

    private Object proxy(JsonObject req) {
        String path = String.valueOf(str(req, "path"));
        if (path.equals("/api/user/info")) {
            JsonObject detail = seed.getAsJsonObject("teacher").deepCopy();
            detail.add("classInfoList", seed.getAsJsonArray("classes"));
            return obj("schoolUserInfo", obj("teacherDetail", detail));
        }
        if (path.equals("/api/sch/classInfo/selectClassInfoList")) {
            JsonObject c = classInfo(req.has("body") ? str(req.getAsJsonObject("body"), "classId") : null);
            if (c == null) throw new Fail(404, "班级不存在");
            return obj("classInfoList", List.of(c));
        }
        throw new Fail(404, "unknown proxy path: " + path);
    }

    /** Filters by name substring and classId when given, then pages by pageNum/pageSize (all when absent). */
    private Object homeworks(JsonObject req) {
        String name = str(req, "name"), classId = str(req, "classId");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("homeworks")) {
            JsonObject hw = e.getAsJsonObject();
            if ((name == null || hw.get("name").getAsString().contains(name))
                    && (classId == null || hw.get("classId").getAsString().equals(classId))) {
                JsonObject entry = hw.deepCopy();
                JsonObject c = classInfo(hw.get("classId").getAsString());
                entry.add("classList", GSON.toJsonTree(c == null ? List.of() : List.of(c)));
                hits.add(entry);
            }
        }
        int total = hits.size();
        int size = req.has("pageSize") ? req.get("pageSize").getAsInt() : total;
        int num = req.has("pageNum") ? req.get("pageNum").getAsInt() : 1;
        int from = Math.min(total, Math.max(0, (num - 1) * size));
        return obj("total", total, "list", hits.subList(from, Math.min(total, from + size)));
    }

    private JsonObject classInfo(String classId) {
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("classId").getAsString().equals(classId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stored image named by imgUrl, or null when it isn't in the store or doesn't decode. */
    private BufferedImage image(JsonObject req) {
        String url = String.valueOf(str(req, "imgUrl"));
        byte[] f = files.get(url.replace(baseUrl() + "/files/", ""));
        try {
            return f == null ? null : ImageIO.read(new ByteArrayInputStream(f));
        } catch (IOException e) {
            return null;
        }
    }

    /** The question's box: the bounding box of the dark pixels (luminance < 128); none -> no question found. */
    private static Object box(BufferedImage img) {
        if (img == null) throw new Fail(400, "图片无法识别");
        int w = img.getWidth(), h = img.getHeight(), l = w, t = h, r = -1, b = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (lum(img.getRGB(x, y)) < 128) {
                    l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); b = Math.max(b, y);
                }
            }
        }
        if (r < 0) throw new Fail(404, "未找到题目");
        List<List<Integer>> pos = List.of(List.of(l, t), List.of(r + 1, b + 1));
        return obj("single", List.of(obj("item_position", pos, "item_position_show", pos)), "width", w, "height", h, "rotate", 0);
    }

    /** The check rule in the header comment. */
    private static Object check(BufferedImage img) {
        if (img == null) return obj("isComformity", false, "inspectRes", true);
        int min = 255, max = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int v = lum(img.getRGB(x, y));
                min = Math.min(min, v); max = Math.max(max, v);
            }
        }
        return obj("isComformity", true, "inspectRes", max - min >= 32);
    }

    /** Luminance 0..255; a mostly transparent pixel counts as white paper. */
    private static int lum(int argb) {
        if ((argb >>> 24) < 128) return 255;
        return (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255)) / 1000;
    }

    /** The multipart part named "file" as {filename, bytes as ISO-8859-1 text}, or null. */
    private static String[] filePart(String contentType, byte[] in) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            return new String[] {m.find() ? m.group(1) : "file", part.substring(h + 4, part.length() - 2)};
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}

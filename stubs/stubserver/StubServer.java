/*
 * Stand-in for the app's server (GlobalConstants.HTTP_URL) and for the object store that OSSHelper
 * uploads to, in one small server on Java's built-in HTTP server. The app keeps its addresses; the
 * JVM's http.proxyHost/http.proxyPort point it here, so each request arrives with its absolute URL.
 * It answers for real: courses from stubs/data/courses.json, media from stubs/data/media, files PUT
 * into the store kept and served back, dubbing ids issued for uploads, share info built from them,
 * homework and study time recorded. A /rest/ request without a token is refused.
 * Start it alone with: mvn -q exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.args=PORT]
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    public static final int DEFAULT_PORT = 18089;
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));

    /** Every request: method, URL and body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Study time reports, as "studId/courseId". */
    public final List<String> studyTimes = new CopyOnWriteArrayList<>();
    /** Homework hand-ins, as the parameters sent. */
    public final List<JSONObject> homework = new CopyOnWriteArrayList<>();
    /** Uploaded dubbings by the id issued for them. */
    public final Map<String, JSONObject> dubbings = new ConcurrentHashMap<>();
    /** Object store: file URL without scheme to its bytes. */
    public final Map<String, byte[]> store = new ConcurrentHashMap<>();

    private final JSONObject data;
    private final AtomicInteger nextDubbedId = new AtomicInteger(100);
    private HttpServer server;

    public StubServer() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA, "courses.json").toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer().start(port);
        System.out.println("Stand-in server on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        requests.add(exchange.getRequestMethod() + " " + uri + " " + new String(body, StandardCharsets.UTF_8));
        if ("PUT".equals(exchange.getRequestMethod())) {
            store.put(host + path, body);
            send(exchange, 200, new byte[0], "text/plain");
            return;
        }
        File media = new File(DATA, path);
        if (path.startsWith("/media/")) {
            send(exchange, media.isFile() ? 200 : 404, media.isFile() ? Files.readAllBytes(media.toPath()) : new byte[0], "application/octet-stream");
            return;
        }
        if (store.containsKey(host + path)) {
            send(exchange, 200, store.get(host + path), "application/octet-stream");
            return;
        }
        JSONObject params = new JSONObject();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (body.length > 0) {
            params.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        }
        sendJson(exchange, answer(path, params));
    }

    private JSONObject answer(String path, JSONObject params) {
        if (path.endsWith("index.php")) {
            String action = params.getString("a");
            if ("getEnterAppPic".equals(action)) {
                return ok(data.getJSONArray("appPics"));
            }
            if ("get_video".equals(action) || "get_audio".equals(action)) {
                JSONObject course = data.getJSONObject("courses").getJSONObject(params.getString("course_id"));
                return course == null ? fail(404, "课程不存在") : ok(course);
            }
            return fail(404, "接口不存在");
        }
        String token = params.getString("token");
        if (token == null || token.isEmpty()) {
            return fail(-1, "请先登录");
        }
        switch (path) {
            case "/rest/course/partResource": {
                JSONObject course = data.getJSONObject("courses").getJSONObject(params.getString("courseId"));
                if (course == null) {
                    return fail(404, "课程不存在");
                }
                JSONObject answer = new JSONObject();
                answer.put("token", token);
                answer.put("resources", course.getJSONArray("resources"));
                return ok(answer);
            }
            case "/rest/study/studyTime":
                studyTimes.add(params.getString("studId") + "/" + params.getString("courseId"));
                return ok(Collections.singletonMap("token", token));
            case "/rest/dubbed/dubbedUpload":
            case "/rest/dubbed/androidDubbedUpload": {
                String dubbedId = String.valueOf(nextDubbedId.getAndIncrement());
                dubbings.put(dubbedId, params);
                JSONObject answer = new JSONObject();
                answer.put("token", token);
                answer.put("dubbedId", dubbedId);
                return ok(answer);
            }
            case "/rest/dubbed/dubbedShare": {
                JSONObject dubbing = dubbings.get(params.getString("dubbedId"));
                if (dubbing == null) {
                    return fail(404, "配音不存在");
                }
                JSONObject course = data.getJSONObject("courses").getJSONObject(dubbing.getString("courseId"));
                JSONObject answer = new JSONObject();
                answer.put("token", token);
                answer.put("shareUrl", "http://app.studyhub.example/share/" + params.getString("dubbedId"));
                answer.put("shareTitle", "我的配音：" + (course == null ? "" : course.getString("courseName")));
                return ok(answer);
            }
            case "/rest/dubbed/dubbedShareAndHomeWorke":
                if (!dubbings.containsKey(params.getString("dubbedId"))) {
                    return fail(404, "配音不存在");
                }
                homework.add(params);
                return ok(Collections.singletonMap("token", token));
            default:
                return fail(404, "接口不存在");
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = fail(1, "成功");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("ret_code", code);
        answer.put("ret_msg", msg);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

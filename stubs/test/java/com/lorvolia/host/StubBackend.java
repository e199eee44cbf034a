// Stand-in for the app's backend (not rebuilt): a small local HTTP server that answers the app's
// fixed backend paths from stubs/backend/backend.json and serves the media files beside it.
// Run: java ... com.lorvolia.host.StubBackend [port] [data file]; tests start it in-process.
package com.lorvolia.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {
    public static final File DATA = new File("stubs/backend/backend.json");

    /** What the backend answers; tests may change it while it runs. */
    public final JSONObject data;
    /** Each request's path (with "?act=..." for the PHP script) and form fields, in order. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    public final File mediaDir, uploadDir;
    private final HttpServer server;

    public StubBackend(int port, File dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        mediaDir = new File(dataFile.getParentFile(), "media");
        uploadDir = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of the last request to path, or null. */
    public Map<String, String> last(String path) {
        Map<String, String> found = null;
        for (Map<String, String> request : received) {
            if (path.equals(request.get("path"))) {
                found = request;
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.startsWith("/media/")) {
            File f = new File(mediaDir, path.substring(7));
            reply(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> form = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        form.put("path", query == null ? path : path + "?" + query);
        received.add(form);
        String answer;
        switch (path) {
            case "/gallery/listImages":
                answer = page("images", form);
                break;
            case "/gallery/listVideo":
                answer = page("videos", form);
                break;
            case "/app/showDialBtn":
            case "/livepaper/showDialBtn":
            case "/api/showDialBtn":
                answer = data.getString("showDialBtn");
                break;
            case "/backend/showAdmobAd":
                answer = data.getJSONObject("showAdmobAd").toJSONString();
                break;
            case "/backend/appAdClick":
                answer = "{\"status\":200}";
                break;
            case "/bbsapi.php":
            case "/userUploadImage":
                answer = "ok";
                break;
            default:
                reply(ex, 404, new byte[0]);
                return;
        }
        reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Page "offset" (from 1) of pageSize items, each with its media URLs and sizes. */
    private String page(String list, Map<String, String> form) {
        JSONArray all = data.getJSONArray(list);
        int size = Integer.parseInt(form.get("pageSize"));
        int from = (Integer.parseInt(form.get("offset")) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
            JSONObject item = all.getJSONObject(i);
            String file = item.getString("file"), thumb = baseUrl() + "/media/" + item.getString("thumb");
            JSONObject o = new JSONObject();
            o.put("id", item.getIntValue("id"));
            if (list.equals("images")) {
                o.put("igUrl", baseUrl() + "/media/" + file);
                o.put("igThumb", thumb);
                o.put("igSize", new File(mediaDir, file).length());
            } else {
                o.put("videoUrl", baseUrl() + "/media/" + file);
                o.put("thumbUrl", thumb);
                o.put("fileSize", new File(mediaDir, file).length());
                o.put("viewTimes", item.getIntValue("viewTimes"));
            }
            out.add(o);
        }
        return out.toJSONString();
    }

    /** Text parts go into form; a file part is stored in uploadDir and named in form. */
    private void readMultipart(byte[] body, String boundary, Map<String, String> form) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < head) {
                File saved = new File(uploadDir, part.substring(file + 10, part.indexOf('"', file + 10)));
                Files.write(saved.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                value = saved.getAbsolutePath();
            }
            form.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? new File(args[1]) : DATA);
        System.out.println("stub backend at " + backend.baseUrl());
    }
}

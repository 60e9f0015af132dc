/*
 * Stand-in for the app's API server, for AppStart and the tests: the JDK's HttpServer on a free
 * loopback port. It answers the relative URLs the app calls (each area's *Api class registers
 * its own), keeps its state in memory (seeded from data/seed.json beside it), records every call
 * it receives, and serves the files the app downloads under /files/.
 */
package com.nordaza.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** The folder of the seed data and the files served. */
    public static final File DATA = new File("stubs/server/data");

    /** One request as the server read it. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        /** The JSON body, when the request sent one. */
        public final JsonObject json;
        /** Uploaded files by field name. */
        public final Map<String, byte[]> files;

        Call(String path, Map<String, String> params, JsonObject json, Map<String, byte[]> files) {
            this.path = path;
            this.params = params;
            this.json = json;
            this.files = files;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Answers one relative URL; the returned object is sent as JSON. */
    public interface Handler {
        Object handle(Call call);
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public final JsonObject state;

    private ApiServer() throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        Apis.registerAll(this);
    }

    /** Starts a server with fresh state. */
    public static ApiServer start() {
        try {
            ApiServer apiServer = new ApiServer();
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The prefix of the API's relative URLs. */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    /** The prefix of the files the app downloads. */
    public String fileUrl() {
        return baseUrl() + "files/";
    }

    /** Each relative URL has one handler; a second registration is a mistake. */
    public void register(String path, Handler handler) {
        if (handlers.put(path, handler) != null) {
            throw new IllegalStateException("registered twice: " + path);
        }
    }

    /** The calls received so far, in order. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The last call to path, or null. */
    public Call lastCall(String path) {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = null;
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, params, files);
        } else if (body.length > 0 && body[0] == '{') {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        Call call = new Call(path, params, json, files);
        Handler handler = handlers.get(path);
        int status = 200;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "{\"code\":404,\"msg\":\"no such api: " + path + "\"}";
        } else {
            Object result;
            synchronized (state) {
                result = handler.handle(call);
            }
            reply = result instanceof String ? (String) result : new Gson().toJson(result);
        }
        // Recorded once handled, so a test that sees the call also sees what it changed.
        calls.add(call);
        send(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/files/".length()), "UTF-8");
        calls.add(new Call("files/" + name, new HashMap<String, String>(), null, new HashMap<String, byte[]>()));
        byte[] data = Downloads.serve(name);
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    /** A reply: {"code": code, "msg": msg, "data": data}. */
    public static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("msg", msg);
        if (data != null) {
            object.add("data", data);
        }
        return object;
    }

    public static JsonObject ok(JsonElement data) {
        return reply(0, "ok", data);
    }
}

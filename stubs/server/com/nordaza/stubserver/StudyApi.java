/*
 * The stand-in API server's endpoints for textbooks, units, point-read and follow-read, uploads.
 *
 * State (section "study"): books (the textbooks every area reads), units (each with the folder of
 * data/files that is served as its zip), counts (member -> count type -> sum), the uploaded
 * sentenceLogs, readLogs and questionLogs, the upload tokens handed out and the recordings received
 * by the upload host (qiniu/upload, where the app's upload host setting points in tests). The
 * member's chosen textbook is the first textbook (type "0" or "1") among the book ids of the
 * account user's "books"; a book is bought when the pay section's purchases hold {memberId,
 * bookId}. Each uploaded sentence or question log also adds a row to the study report
 * (main.reportLogs, read by book/getreport), and so does a read log of the older read module's
 * books (ReadApi.readLogged).
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

class StudyApi {
    static void register(final ApiServer server) {
        final JsonObject study = server.state.getAsJsonObject("study");

        server.register("book/booklistget", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray books = new JsonArray();
                for (JsonElement book : study.getAsJsonArray("books")) {
                    books.add(forMember(server, book.getAsJsonObject(), member(server, call)));
                }
                return ApiServer.ok(books);
            }
        });
        server.register("book/bookmodify", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = find(study.getAsJsonArray("books"), "id", call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "课本不存在", null);
                }
                JsonObject user = find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "id", call.get("id"));
                if (user == null) {
                    return ApiServer.reply(1, "用户不存在", null);
                }
                JsonArray books = new JsonArray();
                books.add(book.get("id"));
                if (user.has("books")) {
                    for (JsonElement id : user.getAsJsonArray("books")) {
                        JsonObject other = find(study.getAsJsonArray("books"), "id", id.getAsString());
                        if (other == null || !isTextbook(other)) {
                            books.add(id);
                        }
                    }
                }
                user.add("books", books);
                return ApiServer.ok(forMember(server, book, call.get("id")));
            }
        });
        // The member's textbook; a request carrying an md other than the user's (logged in
        // elsewhere since) gets 1020.
        server.register("book/bookinfoget", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "id", call.get("id"));
                if (user == null || !call.get("md").isEmpty() && !call.get("md").equals(user.get("md").getAsString())) {
                    return ApiServer.reply(1020, "帐号在另一设备登录", null);
                }
                JsonObject book = chosenBook(server, call.get("id"));
                if (book == null) {
                    return ApiServer.reply(1, "未选择课本", null);
                }
                return ApiServer.ok(forMember(server, book, call.get("id")));
            }
        });
        server.register("book/unitlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = chosenBook(server, call.get("id"));
                if (book == null) {
                    return ApiServer.reply(1, "未选择课本", null);
                }
                JsonArray units = new JsonArray();
                for (JsonElement element : study.getAsJsonArray("units")) {
                    JsonObject unit = element.getAsJsonObject().deepCopy();
                    if (unit.get("bookId").getAsString().equals(book.get("id").getAsString())) {
                        unit.remove("folder");
                        units.add(unit);
                    }
                }
                return ApiServer.ok(units);
            }
        });
        // Counts one use of a module (type "1" book, "3" listen, ...) and answers the member's totals.
        server.register("listen/countup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject counts = study.getAsJsonObject("counts");
                if (!counts.has(call.get("id"))) {
                    counts.add(call.get("id"), new JsonObject());
                }
                JsonObject mine = counts.getAsJsonObject(call.get("id"));
                int sum = mine.has(call.get("type")) ? mine.get(call.get("type")).getAsInt() : 0;
                mine.addProperty(call.get("type"), sum + Integer.parseInt(call.get("count")));
                JsonArray countAll = new JsonArray();
                for (String type : mine.keySet()) {
                    JsonObject count = new JsonObject();
                    count.addProperty("type", type);
                    count.addProperty("sum", mine.get(type).getAsString());
                    countAll.add(count);
                }
                JsonObject data = new JsonObject();
                data.add("countAll", countAll);
                return ApiServer.ok(data);
            }
        });
        // The zip of a unit; a unit that is not free needs a free or bought book.
        server.register("book/download", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject unit = find(study.getAsJsonArray("units"), "id", call.get("unitId"));
                if (unit == null) {
                    return ApiServer.reply(1, "单元不存在", null);
                }
                JsonObject book = forMember(server, find(study.getAsJsonArray("books"), "id", unit.get("bookId").getAsString()),
                        call.get("memberId"));
                if (!"1".equals(unit.get("is_free").getAsString()) && !"0.00".equals(book.get("price").getAsString())
                        && !"1".equals(book.get("has_buy").getAsString())) {
                    return ApiServer.reply(2, "请先购买课本", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", server.fileUrl() + unit.get("folder").getAsString() + ".zip");
                return ApiServer.ok(data);
            }
        });
        server.register("book/sentencelogsup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return receiveLogs(server, study, call, "sentenceLogs");
            }
        });
        server.register("read/readlogsup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return receiveLogs(server, study, call, "readLogs");
            }
        });
        server.register("exercise/logquestionup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return receiveLogs(server, study, call, "questionLogs");
            }
        });
        // An upload token in Qiniu's form (access key, signature, url-safe base64 policy), kept so
        // that the upload host accepts only tokens handed out here.
        server.register("book/askfortoken", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", call.get("file").isEmpty() ? "recordings" : "recordings:" + call.get("file"));
                policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
                String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                // Qiniu signs the encoded policy with HMAC-SHA1 under the account's secret key.
                // This token carries a plain, unkeyed SHA-1 of the policy after a fixed access
                // key, so it holds only for this upload host, which checks the kept list of tokens
                // and not a signature.
                String token = "standin:" + hash(encoded.getBytes(StandardCharsets.UTF_8)) + ":" + encoded;
                study.getAsJsonArray("tokens").add(token);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                return ApiServer.ok(data);
            }
        });
        // The upload host: Qiniu's form upload (multipart token, key, file), answering {key, hash}.
        server.register("qiniu/upload", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject reply = new JsonObject();
                // Qiniu's upload refuses a token past its deadline or a key outside its scope.
                // Here any token handed out passes whatever its deadline or scope, and the key is
                // kept as sent.
                if (!study.getAsJsonArray("tokens").contains(new JsonPrimitive(call.get("token")))
                        || !call.files.containsKey("file")) {
                    reply.addProperty("error", "bad token");
                    return reply;
                }
                JsonObject recording = new JsonObject();
                recording.addProperty("key", call.get("key"));
                recording.addProperty("size", call.files.get("file").length);
                // This hash is the url-safe base64 of one SHA-1 of the whole file. Qiniu's etag
                // puts a prefix byte ahead of the digest and hashes files over 4 MB block by
                // block, so the two do not agree.
                recording.addProperty("hash", hash(call.files.get("file")));
                study.getAsJsonArray("recordings").add(recording);
                reply.addProperty("key", call.get("key"));
                reply.addProperty("hash", recording.get("hash").getAsString());
                return reply;
            }
        });
    }

    /**
     * Keeps each uploaded row and answers one flag a row: "1" asks for the row's recording when the
     * upload host has none under that key, else "0". Rows of a student the server does not know
     * are refused with 1001.
     */
    private static Object receiveLogs(ApiServer server, JsonObject study, ApiServer.Call call, String logs) {
        if (call.json == null || !call.json.has("data")) {
            return ApiServer.reply(1001, "没有数据", null);
        }
        if (find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "id",
                call.json.getAsJsonObject("data").get("id").getAsString()) == null) {
            return ApiServer.reply(1001, "学生不存在", null);
        }
        JsonArray flags = new JsonArray();
        for (JsonElement element : call.json.getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject row = element.getAsJsonObject();
            study.getAsJsonArray(logs).add(row);
            if (!"readLogs".equals(logs)) {
                report(server, study, row, "questionLogs".equals(logs));
            } else {
                ReadApi.readLogged(server, row);
            }
            flags.add(row.has("path") && find(study.getAsJsonArray("recordings"), "key", row.get("path").getAsString()) == null
                    ? "1" : "0");
        }
        JsonObject data = new JsonObject();
        data.add("flag", flags);
        return ApiServer.ok(data);
    }

    /**
     * A row of the member's study report: a sentence as its lesson of the book (type "1"), a
     * question as its unit's practice (type "4").
     */
    private static void report(ApiServer server, JsonObject study, JsonObject log, boolean question) {
        JsonObject unit = find(study.getAsJsonArray("units"), "id", log.get("unitId").getAsString());
        if (unit == null) {
            return;
        }
        JsonObject book = find(study.getAsJsonArray("books"), "id", unit.get("bookId").getAsString());
        JsonObject row = new JsonObject();
        String report;
        if (question) {
            report = unit.get("name").getAsString() + " 练习";
            row.addProperty("courseName", unit.get("name").getAsString());
            row.addProperty("score", log.get("score").getAsString());
            row.addProperty("total", "1");
        } else {
            report = book.get("name").getAsString();
            Element course = course(unit, log.get("courseId").getAsString());
            row.addProperty("coursename", course == null ? unit.get("name").getAsString() : course.getAttribute("name"));
            row.addProperty("coursepage", course == null ? "" : course.getAttribute("page"));
            row.addProperty("listen", log.get("listen").getAsString());
            row.addProperty("record", log.get("record").getAsString());
            row.addProperty("score", log.get("score").getAsString());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("memberId", log.get("id").getAsString());
        entry.addProperty("type", question ? "4" : "1");
        entry.addProperty("report", report);
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        entry.add("row", row);
        JsonObject main = server.state.getAsJsonObject("main");
        if (!main.has("reportLogs")) {
            main.add("reportLogs", new JsonArray());
        }
        main.getAsJsonArray("reportLogs").add(entry);
    }

    /** The lesson of the unit's map.xml with that id, or null. */
    private static Element course(JsonObject unit, String courseId) {
        try {
            File map = new File(Downloads.ROOT, unit.get("folder").getAsString() + "/map.xml");
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(map).getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                if (((Element) items.item(i)).getAttribute("id").equals(courseId)) {
                    return (Element) items.item(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member of a request: its id, or the user its uid names. */
    private static String member(ApiServer server, ApiServer.Call call) {
        if (!call.get("id").isEmpty()) {
            return call.get("id");
        }
        JsonObject user = find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "uid", call.get("uid"));
        return user == null ? "" : user.get("id").getAsString();
    }

    /** The member's chosen textbook: the first textbook among the account user's "books". */
    static JsonObject chosenBook(ApiServer server, String member) {
        JsonObject user = find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "id", member);
        if (user != null && user.has("books")) {
            for (JsonElement id : user.getAsJsonArray("books")) {
                JsonObject book = find(server.state.getAsJsonObject("study").getAsJsonArray("books"), "id", id.getAsString());
                if (book != null && isTextbook(book)) {
                    return book;
                }
            }
        }
        return null;
    }

    private static boolean isTextbook(JsonObject book) {
        return "0".equals(book.get("type").getAsString()) || "1".equals(book.get("type").getAsString());
    }

    /** The book as the member sees it: has_buy "1" once bought. */
    static JsonObject forMember(ApiServer server, JsonObject book, String member) {
        JsonObject copy = book.deepCopy();
        copy.addProperty("has_buy", TouchVideoApi.bought(server, member, book.get("id").getAsString()) ? "1" : "0");
        return copy;
    }

    static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

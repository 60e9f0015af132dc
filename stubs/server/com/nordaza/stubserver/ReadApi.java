/*
 * The stand-in API server's endpoints for the older read module and the cart.
 *
 * Section "read": books (id, name, photo, introduction, the unit the app downloads as unitId,
 * is_free "0" free / "1" paid, price, and the folder of data/files served as the book's zip). A
 * member's shelf holds the free books and those the pay section's purchases give him; the store
 * holds every book. read_count counts the members whose read logs (study.readLogs) are of the
 * book, buy_number the purchases of it. Other areas' endpoints serve these books too:
 * read/bookdownload (TouchVideoApi) through download(), read/readlogsup (StudyApi) through
 * readLogged(), which adds the read log to the member's study report (type "3": the book, its
 * lesson by the map's name), and wxpayyiqi/index (PayApi) through book().
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

class ReadApi {
    static void register(final ApiServer server) {
        server.register("read/bookshelf", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray rows = new JsonArray();
                for (JsonElement element : books(server)) {
                    JsonObject row = row(server, element.getAsJsonObject(), call.get("id"));
                    if ("0".equals(row.get("is_free").getAsString()) || "1".equals(row.get("has_buy").getAsString())) {
                        rows.add(row);
                    }
                }
                return ApiServer.ok(rows);
            }
        });
        server.register("read/bookstore", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray rows = new JsonArray();
                for (JsonElement element : books(server)) {
                    rows.add(row(server, element.getAsJsonObject(), call.get("id")));
                }
                return ApiServer.ok(rows);
            }
        });
    }

    /** A row read/readlogsup received: when it is of one of this module's books, a row of the member's report. */
    static void readLogged(ApiServer server, JsonObject log) {
        JsonObject book = StudyApi.find(books(server), "unitId", log.get("unitId").getAsString());
        if (book == null) {
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("name", lessonName(book, log.get("courseId").getAsString()));
        row.addProperty("listen", log.get("listen").getAsString());
        row.addProperty("record", log.get("record").getAsString());
        row.addProperty("score", log.get("score").getAsString());
        MainApi.addReportLog(server, log.get("id").getAsString(), "3", book.get("name").getAsString(), row);
    }

    /** read/bookdownload for this module's books: the zip of the book's folder, once it is free or bought. */
    static Object download(ApiServer server, ApiServer.Call call) {
        JsonObject book = book(server, call.get("bookId"));
        if (book == null) {
            return ApiServer.reply(1, "no such book", null);
        }
        if ("1".equals(book.get("is_free").getAsString()) && !TouchVideoApi.bought(server, call.get("memberId"), call.get("bookId"))) {
            return ApiServer.reply(2, "请先购买", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", server.fileUrl() + book.get("folder").getAsString() + ".zip");
        return ApiServer.ok(data);
    }

    /** The book as the member sees it. */
    private static JsonObject row(ApiServer server, JsonObject book, String memberId) {
        JsonObject row = new JsonObject();
        for (String field : new String[] {"id", "name", "photo", "introduction", "unitId", "is_free", "price"}) {
            row.add(field, book.get(field));
        }
        String bookId = book.get("id").getAsString();
        row.addProperty("has_buy", TouchVideoApi.bought(server, memberId, bookId) ? "1" : "0");
        Set<String> readers = new HashSet<String>();
        for (JsonElement log : server.state.getAsJsonObject("study").getAsJsonArray("readLogs")) {
            if (book.get("unitId").getAsString().equals(log.getAsJsonObject().get("unitId").getAsString())) {
                readers.add(log.getAsJsonObject().get("id").getAsString());
            }
        }
        row.addProperty("read_count", String.valueOf(readers.size()));
        int buyers = 0;
        for (JsonElement purchase : server.state.getAsJsonObject("pay").getAsJsonArray("purchases")) {
            buyers += bookId.equals(purchase.getAsJsonObject().get("bookId").getAsString()) ? 1 : 0;
        }
        row.addProperty("buy_number", String.valueOf(buyers));
        row.addProperty("picType", "0");
        return row;
    }

    /** The name of the lesson (map.xml item) with that id in the book's files, else the book's. */
    private static String lessonName(JsonObject book, String courseId) {
        try {
            File map = new File(Downloads.ROOT, book.get("folder").getAsString() + "/map.xml");
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(map).getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                if (((Element) items.item(i)).getAttribute("id").equals(courseId)) {
                    return ((Element) items.item(i)).getAttribute("name");
                }
            }
            return book.get("name").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The book of this module with that id, or null. */
    static JsonObject book(ApiServer server, String bookId) {
        return StudyApi.find(books(server), "id", bookId);
    }

    private static JsonArray books(ApiServer server) {
        return server.state.getAsJsonObject("read").getAsJsonArray("books");
    }
}

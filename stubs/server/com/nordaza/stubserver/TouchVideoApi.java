/*
 * The stand-in API server's endpoints for touch-read books and unit videos.
 *
 * Section "touchvideo" holds, per textbook id, the touch-read units, where the book's files lie
 * under data/files (served zipped), its share info and its unit videos. The textbook itself
 * (name, price) is the study section's, the purchases are the pay section's.
 * The book's files are named as the app looks them up: Mp3NameFormatter.encodeFileName of the
 * names in book.json (DES of the name without its suffix, even for a book that is not encrypted).
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class TouchVideoApi {
    static void register(final ApiServer server) {
        // The download address of the book's zip (book.json, img/, mp3/); the older read
        // module's books are ReadApi's, picture books PictureBookApi's.
        server.register("read/bookdownload", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null) {
                    return ReadApi.book(server, call.get("bookId")) != null
                            ? ReadApi.download(server, call) : PictureBookApi.download(server, call);
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", server.fileUrl() + book.get("folder").getAsString() + ".zip");
                return ApiServer.ok(data);
            }
        });
        // The touch-read units. The app locks the units from the first one marked is_free "1"
        // on (until the book is bought), so that mark goes on the first unit past the trial ones.
        server.register("book/unitlistclickread", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonArray units = new JsonArray();
                boolean lockMarked = false;
                for (JsonElement element : book.getAsJsonArray("units")) {
                    JsonObject unit = element.getAsJsonObject();
                    boolean firstLocked = !lockMarked && !unit.get("trial").getAsBoolean();
                    lockMarked |= firstLocked;
                    JsonObject row = new JsonObject();
                    row.addProperty("id", unit.get("id").getAsString());
                    row.addProperty("name", unit.get("name").getAsString());
                    row.addProperty("is_free", firstLocked ? "1" : "0");
                    row.addProperty("bookId", call.get("bookId"));
                    units.add(row);
                }
                return ApiServer.ok(units);
            }
        });
        // The purchase state of a book that a pay screen sells (PayApi.book) for the member "id":
        // its price and whether bought, with what the pay screen shows of it (the book's grade,
        // season, cover, introduction, difficulty, read_count, and the pay section's offer).
        server.register("book/bookbindinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = PayApi.book(server, call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonObject data = new JsonObject();
                for (String key : new String[] {"id", "name", "price", "grade", "season", "photo", "introduction", "difficulty", "read_count"}) {
                    if (book.has(key)) {
                        data.add(key, book.get(key));
                    }
                }
                data.addProperty("file_url", server.fileUrl());
                JsonObject offers = server.state.getAsJsonObject("pay").getAsJsonObject("offers");
                if (offers.has(call.get("bookId"))) {
                    for (Map.Entry<String, JsonElement> entry : offers.getAsJsonObject(call.get("bookId")).entrySet()) {
                        data.add(entry.getKey(), entry.getValue());
                    }
                }
                data.addProperty("has_buy", bought(server, call.get("id"), call.get("bookId")) ? "1" : "0");
                return ApiServer.ok(data);
            }
        });
        // The book's share info; an empty id tells the app there is nothing to share.
        server.register("share/shareclickreadinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return shareInfo(book(server, call.get("bookId")));
            }
        });
        // The unit videos, their addresses under the served files; for a member who bought the
        // book (the member "id") every unit is free.
        server.register("book/unitlistvideo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                boolean bought = bought(server, call.get("id"), call.get("bookId"));
                JsonArray videos = new JsonArray();
                for (JsonElement element : book.getAsJsonArray("videos")) {
                    JsonObject video = element.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("id", video.get("id").getAsString());
                    row.addProperty("name", video.get("name").getAsString());
                    row.addProperty("is_free", bought ? "1" : video.get("is_free").getAsString());
                    row.addProperty("swf_url", server.fileUrl() + video.get("video").getAsString());
                    row.addProperty("img_url", server.fileUrl() + video.get("img").getAsString());
                    row.addProperty("bookId", call.get("bookId"));
                    videos.add(row);
                }
                return ApiServer.ok(videos);
            }
        });
    }

    /** The touch-read and video data of a textbook, or null. */
    private static JsonObject book(ApiServer server, String bookId) {
        JsonObject books = server.state.getAsJsonObject("touchvideo").getAsJsonObject("books");
        return books.has(bookId) ? books.getAsJsonObject(bookId) : null;
    }

    /** The reply holding a book's share info, or an empty id when it has none. */
    static JsonObject shareInfo(JsonObject book) {
        JsonObject data = new JsonObject();
        if (book != null && book.has("share")) {
            data = book.getAsJsonObject("share").deepCopy();
        } else {
            data.addProperty("id", "");
        }
        return ApiServer.ok(data);
    }

    /** The textbook of the study section, or null. */
    static JsonObject textbook(ApiServer server, String bookId) {
        for (JsonElement element : server.state.getAsJsonObject("study").getAsJsonArray("books")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(bookId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the pay section records that the member bought the book. */
    static boolean bought(ApiServer server, String memberId, String bookId) {
        for (JsonElement element : server.state.getAsJsonObject("pay").getAsJsonArray("purchases")) {
            JsonObject purchase = element.getAsJsonObject();
            if (purchase.get("memberId").getAsString().equals(memberId)
                    && purchase.get("bookId").getAsString().equals(bookId)) {
                return true;
            }
        }
        return false;
    }
}

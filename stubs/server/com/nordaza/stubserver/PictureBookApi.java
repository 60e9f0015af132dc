/*
 * The stand-in API server's endpoints for picture books.
 *
 * Section "picturebook": levels; series (the store's entries, each for one app id: the "appid"
 * the study tab gives the picture-book screen); books, each of a series and a level, with
 * "packages" naming the folder under data/files served for each picType that read/bookdownload
 * is asked for (NetLoading.getZipDownloadUrlRead derives it from the book's picture type and
 * whether the book is read or practised); shelves (the books each member was given); reads (the
 * reading reports received: {memberId, bookId, percent}).
 * A member's shelf holds the books given, bought (pay.purchases) and read. A book's read_count is
 * the seed's count plus the members who reported reading it; the hot books are the most read.
 * A reading report is also a row of the member's picture-book report (MainApi.addReportLog).
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PictureBookApi {
    /** The title the reports tab groups picture-book reading under. */
    static final String REPORT = "绘本";
    private static final String[] BOOK_FIELDS = {"bookId", "unitId", "level", "name", "photo", "introduction",
            "difficulty", "is_free", "price", "cost_price", "status", "picType"};

    static void register(final ApiServer server) {
        // The member's shelf by level.
        server.register("picture/bookshelf", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                List<JsonObject> shelf = new ArrayList<JsonObject>();
                for (JsonObject book : books(server, call.get("appId"), null)) {
                    if (onShelf(server, call.get("id"), book)) {
                        shelf.add(book);
                    }
                }
                return ApiServer.ok(byLevel(server, call.get("id"), shelf, ""));
            }
        });
        // The store's entries: the series of the app.
        server.register("picture/bookstore", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray entries = new JsonArray();
                for (JsonElement element : section(server).getAsJsonArray("series")) {
                    JsonObject series = element.getAsJsonObject();
                    if (series.get("appId").getAsString().equals(call.get("appId"))) {
                        JsonObject entry = new JsonObject();
                        entry.add("id", series.get("id"));
                        entry.add("name", series.get("name"));
                        entry.add("tip", series.get("tip"));
                        entry.addProperty("banner", server.fileUrl() + series.get("banner").getAsString());
                        entries.add(entry);
                    }
                }
                return ApiServer.ok(entries);
            }
        });
        // The app's books, the most read first.
        server.register("picture/hotread", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                List<JsonObject> books = books(server, call.get("appId"), null);
                Collections.sort(books, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return readCount(server, b) - readCount(server, a);
                    }
                });
                return ApiServer.ok(rows(server, call.get("id"), books));
            }
        });
        // A series' books by level; with "level", that level's only.
        ApiServer.Handler readList = new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return ApiServer.ok(byLevel(server, call.get("id"), books(server, call.get("appId"), call.get("curriculumId")),
                        call.get("level")));
            }
        };
        server.register("picture/readlisttemp", readList);
        server.register("picture/readlist", readList);
        // The other books of the book's series, those of its level first.
        server.register("picture/relatelist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                List<JsonObject> related = new ArrayList<JsonObject>();
                List<JsonObject> others = new ArrayList<JsonObject>();
                for (JsonObject other : books(server, call.get("appId"), book.get("series").getAsString())) {
                    if (other != book) {
                        (other.get("level").equals(book.get("level")) ? related : others).add(other);
                    }
                }
                related.addAll(others);
                return ApiServer.ok(rows(server, call.get("id"), related));
            }
        });
        // The book's share info; an empty id tells the app there is nothing to share.
        server.register("picture/shareinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return TouchVideoApi.shareInfo(book(server, call.get("bookId")));
            }
        });
        // A reading report: how far the member read the book.
        server.register("textbook/listen-speak", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null || AccountApi.user(server, "id", call.get("memberId")) == null) {
                    return ApiServer.reply(1, "no such book or member", null);
                }
                JsonObject read = new JsonObject();
                read.addProperty("memberId", call.get("memberId"));
                read.addProperty("bookId", call.get("bookId"));
                read.addProperty("percent", Integer.parseInt(call.get("percent")));
                section(server).getAsJsonArray("reads").add(read);
                JsonObject row = new JsonObject();
                row.add("name", book.get("name"));
                row.addProperty("listen", "1");
                row.addProperty("record", "0");
                row.addProperty("score", "0");
                MainApi.addReportLog(server, call.get("memberId"), "3", REPORT, row);
                return ApiServer.ok(null);
            }
        });
    }

    /**
     * read/bookdownload for a picture book (TouchVideoApi answers it for touch-read books): the
     * package for the picType asked for; a book not free is served only to a member who bought it.
     */
    static Object download(ApiServer server, ApiServer.Call call) {
        JsonObject book = book(server, call.get("bookId"));
        if (book == null || !book.getAsJsonObject("packages").has(call.get("picType"))) {
            return ApiServer.reply(1, "no such book", null);
        }
        if ("1".equals(book.get("is_free").getAsString()) && !TouchVideoApi.bought(server, call.get("memberId"), call.get("bookId"))) {
            return ApiServer.reply(1, "not bought", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", server.fileUrl() + book.getAsJsonObject("packages").get(call.get("picType")).getAsString() + ".zip");
        return ApiServer.ok(data);
    }

    private static JsonObject section(ApiServer server) {
        return server.state.getAsJsonObject("picturebook");
    }

    static JsonObject book(ApiServer server, String bookId) {
        return StudyApi.find(section(server).getAsJsonArray("books"), "bookId", bookId);
    }

    /** The books of the app's series (of one series when series is not null or empty). */
    private static List<JsonObject> books(ApiServer server, String appId, String series) {
        Set<String> seriesIds = new HashSet<String>();
        for (JsonElement element : section(server).getAsJsonArray("series")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("appId").getAsString().equals(appId)) {
                seriesIds.add(entry.get("id").getAsString());
            }
        }
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonElement element : section(server).getAsJsonArray("books")) {
            String bookSeries = element.getAsJsonObject().get("series").getAsString();
            if (seriesIds.contains(bookSeries) && (series == null || series.isEmpty() || series.equals(bookSeries))) {
                books.add(element.getAsJsonObject());
            }
        }
        return books;
    }

    private static boolean onShelf(ApiServer server, String memberId, JsonObject book) {
        String bookId = book.get("bookId").getAsString();
        JsonObject shelves = section(server).getAsJsonObject("shelves");
        if (shelves.has(memberId) && shelves.getAsJsonArray(memberId).contains(book.get("bookId"))) {
            return true;
        }
        return TouchVideoApi.bought(server, memberId, bookId) || readers(server, bookId).contains(memberId);
    }

    private static Set<String> readers(ApiServer server, String bookId) {
        Set<String> readers = new HashSet<String>();
        for (JsonElement element : section(server).getAsJsonArray("reads")) {
            if (element.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                readers.add(element.getAsJsonObject().get("memberId").getAsString());
            }
        }
        return readers;
    }

    private static int readCount(ApiServer server, JsonObject book) {
        return book.get("read_count").getAsInt() + readers(server, book.get("bookId").getAsString()).size();
    }

    /** The levels holding any of the books (only the one named, if any), each with its books. */
    private static JsonArray byLevel(ApiServer server, String memberId, List<JsonObject> books, String onlyLevel) {
        JsonArray levels = new JsonArray();
        for (JsonElement element : section(server).getAsJsonArray("levels")) {
            String levelId = element.getAsJsonObject().get("levelId").getAsString();
            List<JsonObject> inLevel = new ArrayList<JsonObject>();
            for (JsonObject book : books) {
                if (book.get("level").getAsString().equals(levelId)) {
                    inLevel.add(book);
                }
            }
            if (!inLevel.isEmpty() && (onlyLevel.isEmpty() || onlyLevel.equals(levelId))) {
                JsonObject level = element.getAsJsonObject().deepCopy();
                level.add("list", rows(server, memberId, inLevel));
                levels.add(level);
            }
        }
        return levels;
    }

    /** The books as the app's NewReadBook reads them, for the member. */
    private static JsonArray rows(ApiServer server, String memberId, List<JsonObject> books) {
        JsonArray rows = new JsonArray();
        for (JsonObject book : books) {
            JsonObject row = new JsonObject();
            for (String field : BOOK_FIELDS) {
                row.add(field, book.get(field));
            }
            boolean bought = TouchVideoApi.bought(server, memberId, book.get("bookId").getAsString());
            row.addProperty("has_buy", bought ? "1" : "0");
            if (bought) {
                row.addProperty("status", "2");
            }
            row.add("curriculumId", book.get("series"));
            row.addProperty("read_count", String.valueOf(readCount(server, book)));
            rows.add(row);
        }
        return rows;
    }
}

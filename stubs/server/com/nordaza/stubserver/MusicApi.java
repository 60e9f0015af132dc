/*
 * The stand-in API server's endpoints for listening books and their music.
 *
 * Section "music": books (the listening books, type "4": textbookId is the textbook they go
 * with, units their units with is_free "1" for a paid one); who bought them is the pay section's.
 * listen/countup is StudyApi's (section study's counts).
 * The book's files (map.xml, mp3, lrc, image) are data/files/music/<book id>/, served zipped.
 * book/bookinfogetbak answers the user's chosen textbook (StudyApi.chosenBook) and its listening
 * book.
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MusicApi {
    static void register(final ApiServer server) {
        // The user's books: the chosen textbook and the listening book that goes with it; none
        // while no textbook is chosen.
        server.register("book/bookinfogetbak", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray books = new JsonArray();
                String userId = call.get("id");
                JsonObject textbook = StudyApi.chosenBook(server, userId);
                if (textbook != null) {
                    books.add(StudyApi.forMember(server, textbook, userId));
                    for (JsonElement element : music(server).getAsJsonArray("books")) {
                        JsonObject book = element.getAsJsonObject();
                        if (book.get("textbookId").equals(textbook.get("id"))) {
                            books.add(listenBook(server, book, userId));
                        }
                    }
                }
                return ApiServer.ok(books);
            }
        });
        server.register("listen/mp3url", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = find(music(server).getAsJsonArray("books"), call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("urls", server.fileUrl() + "music/" + call.get("bookId") + ".zip");
                return ApiServer.ok(data);
            }
        });
        // The units of a listening book with their is_free flags.
        server.register("listen/mp3list", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = find(music(server).getAsJsonArray("books"), call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonArray list = new JsonArray();
                for (JsonElement element : book.getAsJsonArray("units")) {
                    JsonObject unit = new JsonObject();
                    unit.add("id", element.getAsJsonObject().get("id"));
                    unit.add("is_free", element.getAsJsonObject().get("is_free"));
                    list.add(unit);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return ApiServer.ok(data);
            }
        });
    }

    static JsonObject music(ApiServer server) {
        return server.state.getAsJsonObject("music");
    }

    /** The listening book as the app stores it, with has_buy for the user. */
    private static JsonObject listenBook(ApiServer server, JsonObject book, String userId) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "type", "name", "grade", "price", "photo", "content_img"}) {
            reply.add(key, book.get(key));
        }
        reply.addProperty("has_buy", TouchVideoApi.bought(server, userId, book.get("id").getAsString()) ? "1" : "0");
        return reply;
    }

    /** The object of array whose "id" is id, or null. */
    static JsonObject find(JsonArray array, String id) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The share card of a listening unit (type "2", relateId the unit id); share/shareinfo asks. */
    static Object listenShare(ApiServer server, ApiServer.Call call) {
        if ("2".equals(call.get("type"))) {
            for (JsonElement element : music(server).getAsJsonArray("books")) {
                JsonObject unit = find(element.getAsJsonObject().getAsJsonArray("units"), call.get("relateId"));
                if (unit != null) {
                    JsonObject book = element.getAsJsonObject();
                    JsonObject data = new JsonObject();
                    data.add("id", unit.get("id"));
                    data.add("title", unit.get("name"));
                    data.add("subtitle", book.get("name"));
                    data.addProperty("image", server.fileUrl() + book.get("content_img").getAsString());
                    data.addProperty("location", server.baseUrl() + "share/listen/" + unit.get("id").getAsString());
                    data.add("name", book.get("name"));
                    return ApiServer.ok(data);
                }
            }
        }
        return ApiServer.reply(1, "nothing to share", null);
    }
}

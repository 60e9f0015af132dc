/*
 * The stand-in API server's endpoints for practice units; their question logs go to StudyApi.
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PracticeApi {
    static void register(final ApiServer server) {
        // The practice units of the book the user (id) chose.
        server.register("exercise/unitlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                String bookId = chosenBook(server, call.get("id"));
                JsonArray list = new JsonArray();
                for (JsonElement element : practice(server).getAsJsonArray("units")) {
                    JsonObject unit = element.getAsJsonObject();
                    if (unit.get("bookId").getAsString().equals(bookId)) {
                        JsonObject item = new JsonObject();
                        item.add("id", unit.get("id"));
                        item.add("name", unit.get("name"));
                        item.add("version", unit.get("version"));
                        list.add(item);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return ApiServer.ok(data);
            }
        });

        // Where the zip of a unit's exercises is.
        server.register("exercise/uniturl", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject unit = unit(server, call.get("unitId"));
                if (unit == null) {
                    return ApiServer.reply(1, "no such unit", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", server.fileUrl() + unit.get("folder").getAsString() + ".zip");
                return ApiServer.ok(data);
            }
        });

        // The answers of a student's questions (ServiceKTS 1001): each one replaces the stored
        // answer of that student's question; flag "0" per record says it is kept.
    }

    private static JsonObject practice(ApiServer server) {
        return server.state.getAsJsonObject("practice");
    }

    private static JsonObject unit(ApiServer server, String id) {
        for (JsonElement element : practice(server).getAsJsonArray("units")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the textbook the user chose, "" while none. */
    static String chosenBook(ApiServer server, String userId) {
        JsonObject book = StudyApi.chosenBook(server, userId);
        return book == null ? "" : book.get("id").getAsString();
    }
}

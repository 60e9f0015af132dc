/*
 * The stand-in API server's endpoints for practice units and question logs (issue 8).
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
        server.register("exercise/logquestionup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                if (call.json == null || !call.json.has("data")) {
                    return ApiServer.reply(1001, "no data", null);
                }
                JsonObject logs = practice(server).getAsJsonObject("logs");
                JsonArray flags = new JsonArray();
                for (JsonElement element : call.json.getAsJsonObject("data").getAsJsonArray("list")) {
                    JsonObject record = element.getAsJsonObject();
                    String student = record.get("id").getAsString();
                    if (!logs.has(student)) {
                        logs.add(student, new JsonObject());
                    }
                    logs.getAsJsonObject(student).add(record.get("questionId").getAsString(), record);
                    flags.add("0");
                }
                JsonObject data = new JsonObject();
                data.add("flag", flags);
                return ApiServer.ok(data);
            }
        });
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

    /** The book the user chose (book/bookmodify), as the study section keeps it: choices.<user id>. */
    static String chosenBook(ApiServer server, String userId) {
        JsonObject choices = server.state.getAsJsonObject("study").getAsJsonObject("choices");
        return choices != null && choices.has(userId) ? choices.get(userId).getAsString() : "";
    }
}

/*
 * The stand-in API server's endpoints for the me tab: user info, class, school, version check.
 * Users live in the account section; a user's school, class, area and bindings are kept on the
 * user there ("0" while none is chosen). Areas, schools, classes and versions are in section me.
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MeApi {

    static void register(final ApiServer server) {
        server.register("user/getuserinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("id"));
                return user == null ? noUser() : ApiServer.ok(userInfo(server, user));
            }
        });
        server.register("user/resetnickname", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return change(server, call.get("id"), "nickname", call.get("username"));
            }
        });
        server.register("user/resetpassword", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("id"));
                if (user != null && !text(user, "password").equals(call.get("oldpassword"))) {
                    return ApiServer.reply(10004, "原密码错误", null);
                }
                return change(server, call.get("id"), "password", call.get("password"));
            }
        });
        server.register("user/resetmobile", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("id"));
                if (user != null && text(user, "mobile").equals(call.get("mobile"))) {
                    return ApiServer.reply(10006, "两次手机号不能相同", null);
                }
                if (user != null && !call.get("oldmobile").isEmpty() && !text(user, "mobile").equals(call.get("oldmobile"))) {
                    return ApiServer.reply(10005, "原手机号错误", null);
                }
                return change(server, call.get("id"), "mobile", call.get("mobile"));
            }
        });
        server.register("user/third-bind-member", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return bind(server, call);
            }
        });
        server.register("user/joinclass", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return joinClass(server, call);
            }
        });
        server.register("user/arealist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return ApiServer.ok(me(server).getAsJsonArray("areas"));
            }
        });
        server.register("user/userstat", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("memberId"));
                if (user == null) {
                    return noUser();
                }
                JsonObject located = new JsonObject();
                located.addProperty("province", call.get("province"));
                located.addProperty("city", call.get("city"));
                located.addProperty("county", call.get("county"));
                user.add("located", located);
                return ApiServer.ok(null);
            }
        });
        server.register("user/classlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject groups = new JsonObject();
                for (JsonElement element : me(server).getAsJsonArray("schools")) {
                    JsonObject school = element.getAsJsonObject();
                    if (text(school, "areaId").equals(call.get("areaId"))) {
                        String letter = text(school, "firstchar");
                        if (!groups.has(letter)) {
                            groups.add(letter, new JsonArray());
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("id", text(school, "id"));
                        row.addProperty("name", text(school, "name"));
                        row.addProperty("type", call.get("type"));
                        row.addProperty("firstchar", letter);
                        groups.getAsJsonArray(letter).add(row);
                    }
                }
                return ApiServer.ok(groups);
            }
        });
        server.register("user/joinfalseclass", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("id"));
                if (user == null) {
                    return noUser();
                }
                String schoolId = call.get("schoolId");
                user.addProperty("schoolId", schoolId.isEmpty() ? "0" : schoolId);
                user.addProperty("year", call.get("year"));
                user.addProperty("classNo", call.get("classNo"));
                user.addProperty("classId", "0");
                return ApiServer.ok(null);
            }
        });
        server.register("user/areamodify", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, call.get("id"));
                if (user == null) {
                    return noUser();
                }
                user.addProperty("provinceId", call.get("provinceId"));
                user.addProperty("cityId", call.get("cityId"));
                user.addProperty("countyId", call.get("countyId"));
                return ApiServer.ok(null);
            }
        });
        server.register("user/checkupversion", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray versions = new JsonArray();
                for (JsonElement element : me(server).getAsJsonArray("versions")) {
                    JsonObject version = element.getAsJsonObject().deepCopy();
                    if (text(version, "type").equals(call.get("type"))) {
                        version.addProperty("path", server.fileUrl() + text(version, "file"));
                        versions.add(version);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("version", versions);
                return ApiServer.ok(data);
            }
        });
        server.register("umeng/index", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                if (call.get("token").isEmpty()) {
                    return ApiServer.reply(10001, "no token", null);
                }
                me(server).getAsJsonObject("devices").addProperty(call.get("token"), call.get("memberId"));
                return ApiServer.ok(null);
            }
        });
    }

    private static JsonObject me(ApiServer server) {
        return server.state.getAsJsonObject("me");
    }

    /** The user of section account with that id, or null. */
    static JsonObject user(ApiServer server, String id) {
        return AccountApi.user(server, "id", id);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** A field of the user's school or class data, "0" while none is chosen. */
    private static String chosen(JsonObject object, String name) {
        String value = object == null ? "" : text(object, name);
        return value.isEmpty() ? "0" : value;
    }

    private static JsonObject noUser() {
        return ApiServer.reply(10002, "用户不存在", null);
    }

    private static JsonObject change(ApiServer server, String id, String field, String value) {
        JsonObject user = user(server, id);
        if (user == null) {
            return noUser();
        }
        user.addProperty(field, value);
        return ApiServer.ok(null);
    }

    private static JsonObject find(ApiServer server, String list, String key, String value) {
        for (JsonElement element : me(server).getAsJsonArray(list)) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name of the area with that id at any level of the area tree, "0" if none. */
    private static String areaName(JsonArray areas, String id) {
        if (areas == null) {
            return "0";
        }
        for (JsonElement element : areas) {
            JsonObject area = element.getAsJsonObject();
            if (text(area, "id").equals(id)) {
                return text(area, "name");
            }
            String name = areaName(area.getAsJsonArray(area.has("city") ? "city" : "county"), id);
            if (!name.equals("0")) {
                return name;
            }
        }
        return "0";
    }

    /** The user/getuserinfo data: the StudentMsg shape. */
    private static JsonObject userInfo(ApiServer server, JsonObject user) {
        JsonArray areas = me(server).getAsJsonArray("areas");
        JsonObject school = find(server, "schools", "id", text(user, "schoolId"));
        JsonObject joined = find(server, "classes", "password", text(user, "classId"));
        JsonObject info = new JsonObject();
        info.addProperty("nickname", text(user, "nickname"));
        info.add("third_bind", user.has("third_bind") ? user.get("third_bind") : new JsonArray());
        info.addProperty("province", areaName(areas, text(user, "provinceId")));
        info.addProperty("city", areaName(areas, text(user, "cityId")));
        info.addProperty("county", areaName(areas, text(user, "countyId")));
        info.addProperty("schoolId", chosen(user, "schoolId"));
        info.addProperty("schoolName", chosen(school, "name"));
        info.addProperty("classId", chosen(user, "classId"));
        info.addProperty("year", chosen(user, "year"));
        info.addProperty("classNo", chosen(user, "classNo"));
        JsonObject classInfo = new JsonObject();
        classInfo.addProperty("name", joined == null ? "" : text(joined, "name"));
        classInfo.addProperty("year", joined == null ? "" : text(joined, "year"));
        info.add("classinfo", classInfo);
        return info;
    }

    /** Joins the class whose password is classId: 10002 no such class, 1 closed to joining. */
    private static JsonObject joinClass(ApiServer server, ApiServer.Call call) {
        JsonObject user = user(server, call.get("id"));
        if (user == null) {
            return noUser();
        }
        JsonObject joined = find(server, "classes", "password", call.get("classId"));
        if (joined == null) {
            return ApiServer.reply(10002, "班级密码错误", null);
        }
        if (!joined.get("open").getAsBoolean()) {
            return ApiServer.reply(1, "班级禁止加入", null);
        }
        user.addProperty("classId", text(joined, "password"));
        user.addProperty("schoolId", text(joined, "schoolId"));
        user.addProperty("year", text(joined, "year"));
        user.addProperty("classNo", text(joined, "name"));
        JsonObject school = find(server, "schools", "id", text(joined, "schoolId"));
        JsonObject data = new JsonObject();
        data.addProperty("school", text(school, "name"));
        data.addProperty("year", Integer.parseInt(text(joined, "year")));
        return ApiServer.ok(data);
    }

    /** Binds the QQ (source 1) or WeChat (3) account openId to the user; data is the whole user. */
    private static JsonObject bind(ApiServer server, ApiServer.Call call) {
        JsonObject user = user(server, call.get("id"));
        if (user == null) {
            return noUser();
        }
        for (JsonElement element : server.state.getAsJsonObject("account").getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (other != user && other.has("third_bind")) {
                for (JsonElement bound : other.getAsJsonArray("third_bind")) {
                    if (text(bound.getAsJsonObject(), "id").equals(call.get("openId"))) {
                        return ApiServer.reply(10007, "该帐号已绑定其他用户", null);
                    }
                }
            }
        }
        JsonArray binds = new JsonArray();
        if (user.has("third_bind")) {
            for (JsonElement bound : user.getAsJsonArray("third_bind")) {
                if (!text(bound.getAsJsonObject(), "source").equals(call.get("source"))) {
                    binds.add(bound);
                }
            }
        }
        JsonObject bound = new JsonObject();
        bound.addProperty("id", call.get("openId"));
        bound.addProperty("name", call.get("name"));
        bound.addProperty("source", call.get("source"));
        binds.add(bound);
        user.add("third_bind", binds);
        return ApiServer.ok(user);
    }
}

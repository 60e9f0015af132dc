/*
 * The stand-in API server's endpoints for the account jobs: log in, register, profile, password.
 * Users live in the "account" section: each login hands the user a new md, so a request still
 * carrying an older md (the account logged in on another device) is answered with code 1020.
 * The user's books are ids in the user's "books", read from the "study" section's "books".
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Adds one handler per path to the ApiServer passed to register. Each handler reads the call's
 * string parameters, finds or makes a user in the shared state, and answers through ApiServer.ok
 * or ApiServer.reply. Handlers edit the JsonObjects inside server.state in place, so a new user, a
 * bind or a new password is seen by every later call. Each handler that signs someone in ends in
 * logIn, which raises the user's login count and derives the md from it; staleSession lets other
 * endpoints compare a request's md with that value.
 */
class AccountApi {
    /** The account does not exist, or the name and password do not match. */
    static final int NO_ACCOUNT = 10002;
    /** The request carries an md that a later login replaced. */
    static final int RELOGIN = 1020;

    static void register(final ApiServer server) {
        server.register("user/login", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                // Lookup is by the stored "name", so accounts made by quick login or fltrp login,
                // whose name is empty, are never found here.
                JsonObject user = user(server, "name", call.get("username"));
                // The password and the account type must both match. An unknown name, a wrong
                // password and a different type all get the same 10002 answer.
                if (user == null || !call.get("password").equals(text(user, "password"))
                        || !call.get("type").equals(text(user, "type"))) {
                    return ApiServer.reply(NO_ACCOUNT, "帐号或密码错误", null);
                }
                // The reply is the whole user record, carrying the md that logIn has just set.
                return ApiServer.ok(logIn(user));
            }
        });
        server.register("user/otherlogin", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = null;
                // The loop does not stop at a match, so if two users bind the same openId and
                // source, the later one in the list is chosen.
                for (JsonElement each : users(server)) {
                    for (JsonElement bind : binds(each.getAsJsonObject())) {
                        if (call.get("openId").equals(text(bind.getAsJsonObject(), "id"))
                                && call.get("source").equals(text(bind.getAsJsonObject(), "source"))) {
                            user = each.getAsJsonObject();
                        }
                    }
                }
                if (user == null) {
                    // 第一次快速登录: a new account bound to the third-party id
                    user = newUser(server, "", "", call.get("type"));
                    JsonObject bind = new JsonObject();
                    bind.addProperty("id", call.get("openId"));
                    bind.addProperty("name", call.get("name"));
                    bind.addProperty("source", call.get("source"));
                    // Storing the bind means the next call with the same openId and source finds
                    // this user instead of making another one.
                    binds(user).add(bind);
                }
                return ApiServer.ok(logIn(user));
            }
        });
        server.register("other/fltrp-login", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                String username = call.get("username");
                boolean known = false;
                // Each entry of the section's "fltrp" list is a name and password pair. Any single
                // entry matching both makes the login known.
                for (JsonElement each : section(server).getAsJsonArray("fltrp")) {
                    known |= username.equals(text(each.getAsJsonObject(), "username"))
                            && call.get("password").equals(text(each.getAsJsonObject(), "password"));
                }
                if (!known) {
                    return ApiServer.reply(NO_ACCOUNT, "外研社帐号或密码错误", null);
                }
                // Known fltrp accounts are tied to users by a "fltrp" field. The first successful
                // login makes that user, and later logins find it.
                JsonObject user = user(server, "fltrp", username);
                if (user == null) {
                    user = newUser(server, "", "", call.get("type"));
                    user.addProperty("fltrp", username);
                }
                return ApiServer.ok(logIn(user));
            }
        });
        server.register("user/register", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                // An empty username never matches in user(), so it always passes this check.
                if (user(server, "name", call.get("username")) != null) {
                    return ApiServer.reply(10001, "帐号已存在", null);
                }
                return ApiServer.ok(logIn(newUser(server, call.get("username"), call.get("password"), call.get("type"))));
            }
        });
        server.register("user/other-improveinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                // Only nickname and mobile change, and no logIn happens, so the md in the reply is
                // the one the user already had.
                JsonObject user = user(server, "id", call.get("id"));
                if (user == null) {
                    return ApiServer.reply(NO_ACCOUNT, "帐号不存在", null);
                }
                user.addProperty("nickname", call.get("nickname"));
                user.addProperty("mobile", call.get("phone"));
                return ApiServer.ok(user);
            }
        });
        server.register("user/checkmember", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, "name", call.get("username"));
                if (user == null) {
                    return ApiServer.reply(NO_ACCOUNT, "帐号不存在", null);
                }
                // An empty value matches a user whose mobile or nickname is still empty, as
                // newUser leaves both. That case answers 1015.
                String given = call.get("mOrnickname");
                if (given.equals(text(user, "mobile")) || given.equals(text(user, "nickname"))) {
                    return ApiServer.reply(1015, "验证通过", null);
                }
                return ApiServer.reply(1016, "信息不匹配", null);
            }
        });
        server.register("user/forgetpassword", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject user = user(server, "name", call.get("username"));
                if (user == null) {
                    return ApiServer.reply(NO_ACCOUNT, "帐号不存在", null);
                }
                // The password changes without a login, so the current md keeps working for
                // sessions already open.
                user.addProperty("password", call.get("password"));
                return ApiServer.ok(null);
            }
        });
        server.register("share/shareinfo", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                // Type "2" is answered by MusicApi. Any other type is a key into the account
                // section's "shares" object.
                if ("2".equals(call.get("type"))) {
                    return MusicApi.listenShare(server, call);
                }
                JsonObject shares = section(server).getAsJsonObject("shares");
                if (!shares.has(call.get("type"))) {
                    return ApiServer.reply(NO_ACCOUNT, "没有分享信息", null);
                }
                return ApiServer.ok(shares.get(call.get("type")));
            }
        });
    }

    /**
     * Whether the request's md was replaced by a later login of its user (or names no user). A
     * request without md is not checked.
     */
    static boolean staleSession(JsonObject user, ApiServer.Call call) {
        // && binds tighter than ||. For example, with a stored md of "md3.2", a request md of
        // "md3.1" is stale, while "md3.2" or an empty md is not.
        return user == null || !call.get("md").isEmpty() && !call.get("md").equals(text(user, "md"));
    }

    static JsonObject section(ApiServer server) {
        return server.state.getAsJsonObject("account");
    }

    static JsonArray users(ApiServer server) {
        return section(server).getAsJsonArray("users");
    }

    /** The user whose field key holds value, or null. */
    static JsonObject user(ApiServer server, String key, String value) {
        for (JsonElement each : users(server)) {
            // Skipping empty values keeps blank names or fltrp fields, which text() also gives for
            // missing ones, from matching each other.
            if (!value.isEmpty() && value.equals(text(each.getAsJsonObject(), key))) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject newUser(ApiServer server, String name, String password, String type) {
        // The new id is one more than the largest existing id, or 1 if there are no users. For
        // example, ids "1" and "4" give id "5" and uid "u5". Each id must parse as an int.
        int id = 0;
        for (JsonElement each : users(server)) {
            id = Math.max(id, Integer.parseInt(text(each.getAsJsonObject(), "id")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("name", name);
        user.addProperty("password", password);
        user.addProperty("type", type);
        user.addProperty("mobile", "");
        user.addProperty("nickname", "");
        user.addProperty("uid", "u" + (id + 1));
        user.addProperty("status", "1");
        // The user is appended to the shared list, so lookups in later calls see it.
        users(server).add(user);
        return user;
    }

    /** A login hands out a new md; the one handed out before stops working. */
    private static JsonObject logIn(JsonObject user) {
        // For example, user id 5 logging in a second time gets logins 2 and md "md5.2", which
        // makes "md5.1" stale.
        int logins = user.has("logins") ? user.get("logins").getAsInt() + 1 : 1;
        user.addProperty("logins", logins);
        user.addProperty("md", "md" + text(user, "id") + "." + logins);
        // This is called only for its side effect, so that every login reply carries a third_bind
        // array, even an empty one.
        binds(user);
        return user;
    }

    /** The user's third-party accounts ({id, name, source}), an empty list made when there is none. */
    static JsonArray binds(JsonObject user) {
        if (!user.has("third_bind")) {
            user.add("third_bind", new JsonArray());
        }
        return user.getAsJsonArray("third_bind");
    }

    static String text(JsonObject object, String key) {
        // A missing field and a JSON null both read as "", so callers compare strings without null
        // checks.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}

/*
 * The stand-in API server's endpoints for homework, its answers and the wrong-answer book.
 *
 * State (section "homework"): curricula (the homework books of task/curlist) and each member's
 * chosen one; teacher-made tasks, each of the class whose password is its classId (section me's
 * classes; a member is in the class the account user's classId names, as user/joinclass sets
 * it); practice tasks by unit of a textbook (study.books; the member's one StudyApi.chosenBook);
 * results (member -> task -> score and answers); errors (member -> the small questions answered
 * wrong). A question's "question", "choose" and type-4 "answer" are kept as JSON objects and sent
 * as the JSON strings the app parses. A hand-in also adds its row to the study report
 * (MainApi.addReportLog, type 2).
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HomeworkApi {
    static void register(final ApiServer server) {
        final JsonObject hw = server.state.getAsJsonObject("homework");

        server.register("task/curlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                return ApiServer.ok(hw.getAsJsonArray("curricula"));
            }
        });
        server.register("task/curselect", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject curriculum = find(hw.getAsJsonArray("curricula"), "id", call.get("curriculumId"));
                if (curriculum == null) {
                    return ApiServer.reply(1, "no such homework book", null);
                }
                hw.getAsJsonObject("chosen").addProperty(call.get("id"), call.get("curriculumId"));
                return ApiServer.ok(curriculum);
            }
        });
        // The units of the member's chosen textbook with their practice tasks.
        server.register("task/testunitlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                String member = call.get("memberId");
                String bookId = chosenBook(server, member);
                JsonArray units = new JsonArray();
                for (JsonElement element : hw.getAsJsonArray("units")) {
                    JsonObject unit = element.getAsJsonObject();
                    if (unit.get("bookId").getAsString().equals(bookId)) {
                        JsonObject row = copy(unit, "bookId", "munit_id", "name", "is_free");
                        JsonArray list = new JsonArray();
                        for (JsonElement task : unit.getAsJsonArray("tasks")) {
                            list.add(taskRow(hw, member, task.getAsJsonObject(), ""));
                        }
                        row.add("list", list);
                        units.add(row);
                    }
                }
                return ApiServer.ok(units);
            }
        });
        // The teacher-made tasks of the member's class, grouped by month, newest month first.
        server.register("task/tasklist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                String member = call.get("memberId");
                Map<String, JsonArray> months = new LinkedHashMap<String, JsonArray>();
                JsonObject user = find(server.state.getAsJsonObject("account").getAsJsonArray("users"), "id", member);
                String classId = user == null || !user.has("classId") ? "" : user.get("classId").getAsString();
                for (JsonElement element : hw.getAsJsonArray("tasks")) {
                    JsonObject task = element.getAsJsonObject();
                    if (task.get("classId").getAsString().equals(classId)) {
                        String month = task.get("updated").getAsString().substring(5, 7);
                        JsonObject row = taskRow(hw, member, task, month);
                        row.add("teacher", task.get("teacher"));
                        row.add("member_id", task.get("teacherId"));
                        row.add("updated", task.get("updated"));
                        if (!months.containsKey(month)) {
                            months.put(month, new JsonArray());
                        }
                        months.get(month).add(row);
                    }
                }
                List<String> keys = new ArrayList<String>(months.keySet());
                Collections.sort(keys, Collections.<String>reverseOrder());
                JsonArray data = new JsonArray();
                for (String month : keys) {
                    JsonObject group = new JsonObject();
                    group.addProperty("month", month);
                    group.add("list", months.get(month));
                    data.add(group);
                }
                return ApiServer.ok(data);
            }
        });
        // A task's questions; a task the member has handed in comes with the answers handed in.
        server.register("task/subjectlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject task = task(hw, call.get("taskId"));
                if (task == null) {
                    return ApiServer.reply(1, "no such task", null);
                }
                JsonObject result = result(hw, call.get("memberId"), call.get("taskId"));
                JsonArray list = new JsonArray();
                for (JsonElement big : task.getAsJsonArray("questions")) {
                    list.add(bigQuestion(call.get("taskId"), big.getAsJsonObject(), result, null));
                }
                return ApiServer.ok(questions(server, list));
            }
        });
        server.register("task/taskupload", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject data = call.json.getAsJsonObject("data");
                JsonObject task = task(hw, data.get("task_id").getAsString());
                if (task == null) {
                    return ApiServer.reply(1, "no such task", null);
                }
                String member = data.get("id").getAsString();
                JsonObject answers = answersOf(data);
                int answered = 0;
                int correct = 0;
                JsonArray wrong = errors(hw, member);
                for (JsonElement element : task.getAsJsonArray("questions")) {
                    JsonObject big = element.getAsJsonObject();
                    for (JsonElement small : big.getAsJsonArray("info")) {
                        String answer = answerOf(small.getAsJsonObject());
                        // Type 6 and questions without an answer are subjective: not marked.
                        if ("6".equals(big.get("type").getAsString()) || answer.isEmpty()) {
                            continue;
                        }
                        String smallId = small.getAsJsonObject().get("smallid").getAsString();
                        answered++;
                        if (isRight(answer, answers, smallId)) {
                            correct++;
                        } else if (find(wrong, "smallid", smallId) == null) {
                            JsonObject entry = new JsonObject();
                            entry.add("taskid", data.get("task_id"));
                            entry.add("bigid", big.get("bigid"));
                            entry.addProperty("smallid", smallId);
                            wrong.add(entry);
                        }
                    }
                }
                String score = String.valueOf(answered == 0 ? 0 : correct * 100 / answered);
                JsonObject result = new JsonObject();
                result.addProperty("has_done", "1");
                result.addProperty("correct", score);
                result.add("answers", answers);
                results(hw, member).add(data.get("task_id").getAsString(), result);
                MainApi.addReportLog(server, member, "2", task.get("name").getAsString(), reportRow(server, hw, task, member, score));
                return ApiServer.ok(null);
            }
        });
        // The member's wrong-answer book: each wrong small question under its big question.
        server.register("task/errorlist", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray wrong = errors(hw, call.get("memberId"));
                JsonArray list = new JsonArray();
                for (JsonElement element : hw.getAsJsonArray("tasks")) {
                    addWrong(list, element.getAsJsonObject(), wrong);
                }
                for (JsonElement unit : hw.getAsJsonArray("units")) {
                    for (JsonElement element : unit.getAsJsonObject().getAsJsonArray("tasks")) {
                        addWrong(list, element.getAsJsonObject(), wrong);
                    }
                }
                return ApiServer.ok(questions(server, list));
            }
        });
        // Redone wrong answers: the ones now right leave the book.
        server.register("task/errorupload", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject data = call.json.getAsJsonObject("data");
                JsonArray wrong = errors(hw, data.get("id").getAsString());
                JsonObject answers = answersOf(data);
                for (int i = wrong.size() - 1; i >= 0; i--) {
                    JsonObject entry = wrong.get(i).getAsJsonObject();
                    JsonObject small = smallQuestion(hw, entry);
                    String smallId = entry.get("smallid").getAsString();
                    if (small != null && isRight(answerOf(small), answers, smallId)) {
                        wrong.remove(i);
                    }
                }
                return ApiServer.ok(null);
            }
        });
    }

    private static JsonArray books(ApiServer server) {
        return server.state.getAsJsonObject("study").getAsJsonArray("books");
    }

    private static String chosenBook(ApiServer server, String member) {
        JsonObject book = StudyApi.chosenBook(server, member);
        return book == null ? "" : book.get("id").getAsString();
    }

    /** The study report's row of a hand-in: a practice task's unit, else the member's textbook. */
    private static JsonObject reportRow(ApiServer server, JsonObject hw, JsonObject task, String member, String score) {
        JsonObject unit = null;
        for (JsonElement element : hw.getAsJsonArray("units")) {
            if (find(element.getAsJsonObject().getAsJsonArray("tasks"), "taskid", task.get("taskid").getAsString()) != null) {
                unit = element.getAsJsonObject();
            }
        }
        JsonObject book = find(books(server), "id", unit == null ? chosenBook(server, member) : unit.get("bookId").getAsString());
        int count = 0;
        for (JsonElement big : task.getAsJsonArray("questions")) {
            count += big.getAsJsonObject().getAsJsonArray("info").size();
        }
        JsonObject row = new JsonObject();
        row.addProperty("count_small", String.valueOf(count));
        row.addProperty("taskTeacher", task.has("teacher") ? task.get("teacher").getAsString() : "");
        row.addProperty("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
        row.addProperty("correct", score);
        row.addProperty("bookName", book == null ? "" : book.get("name").getAsString());
        row.addProperty("moduleName", unit == null ? task.get("name").getAsString() : unit.get("name").getAsString());
        return row;
    }

    /** A list row of a task for a member: its counts and, once handed in, its score. */
    private static JsonObject taskRow(JsonObject hw, String member, JsonObject task, String month) {
        JsonObject row = copy(task, "taskid", "name");
        int count = 0;
        for (JsonElement big : task.getAsJsonArray("questions")) {
            count += big.getAsJsonObject().getAsJsonArray("info").size();
        }
        JsonObject result = result(hw, member, task.get("taskid").getAsString());
        row.addProperty("small_count", String.valueOf(count));
        row.addProperty("count_all", String.valueOf(count));
        row.addProperty("count_done", "0");
        row.addProperty("month", month);
        row.addProperty("has_done", result == null ? "0" : "1");
        row.addProperty("correct", result == null ? "" : result.get("correct").getAsString());
        row.addProperty("member_id", "0");
        row.addProperty("teacher", "");
        row.addProperty("updated", "");
        return row;
    }

    /** {base_url, list} with the files under data/files/homework. */
    private static JsonObject questions(ApiServer server, JsonArray list) {
        JsonObject data = new JsonObject();
        data.addProperty("base_url", server.fileUrl() + "homework");
        data.add("list", list);
        return data;
    }

    /**
     * A big question as the app reads it, all strings, with the member's answers when given;
     * only the small questions whose ids are in only (when not null).
     */
    private static JsonObject bigQuestion(String taskId, JsonObject big, JsonObject result, JsonArray only) {
        JsonObject out = new JsonObject();
        for (String field : new String[]{"bigid", "type", "directions", "text", "shared_info", "image", "audio", "bookname", "updated"}) {
            out.addProperty(field, big.has(field) ? big.get(field).getAsString() : "");
        }
        out.addProperty("taskid", taskId);
        out.add("type_content", big.has("type_content") ? big.get("type_content") : big.get("type"));
        JsonArray info = new JsonArray();
        for (JsonElement element : big.getAsJsonArray("info")) {
            JsonObject small = element.getAsJsonObject();
            String smallId = small.get("smallid").getAsString();
            if (only != null && find(only, "smallid", smallId) == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("smallid", smallId);
            row.addProperty("question_id", out.get("bigid").getAsString());
            row.addProperty("question", text(small.get("question")));
            row.addProperty("choose", text(small.get("choose")));
            row.addProperty("answer", answerOf(small));
            row.addProperty("audio", small.has("audio") ? small.get("audio").getAsString() : "");
            row.addProperty("status", "0");
            JsonElement answer = result == null ? null : result.getAsJsonObject("answers").get(smallId);
            row.addProperty("useranswer", answer == null ? "" : answer.getAsString());
            info.add(row);
        }
        out.add("info", info);
        return out;
    }

    private static void addWrong(JsonArray list, JsonObject task, JsonArray wrong) {
        String taskId = task.get("taskid").getAsString();
        for (JsonElement element : task.getAsJsonArray("questions")) {
            JsonObject big = bigQuestion(taskId, element.getAsJsonObject(), null, wrong);
            if (big.getAsJsonArray("info").size() > 0) {
                list.add(big);
            }
        }
    }

    /** The answers sent, by small question id. */
    private static JsonObject answersOf(JsonObject data) {
        JsonObject answers = new JsonObject();
        for (JsonElement item : data.getAsJsonArray("list")) {
            JsonObject row = item.getAsJsonObject();
            answers.add(row.get("test_id").getAsString(), row.get("answer"));
        }
        return answers;
    }

    /** The stored answer equals the one sent; JSON answers (type 4) compare as JSON. */
    private static boolean isRight(String answer, JsonObject answers, String smallId) {
        JsonElement sent = answers.get(smallId);
        if (sent == null) {
            return false;
        }
        if (answer.startsWith("{")) {
            try {
                return JsonParser.parseString(answer).equals(JsonParser.parseString(sent.getAsString()));
            } catch (RuntimeException e) {
                return false;
            }
        }
        return answer.equals(sent.getAsString());
    }

    private static String answerOf(JsonObject small) {
        return text(small.get("answer"));
    }

    private static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonObject smallQuestion(JsonObject hw, JsonObject entry) {
        JsonObject task = task(hw, entry.get("taskid").getAsString());
        JsonObject big = task == null ? null : find(task.getAsJsonArray("questions"), "bigid", entry.get("bigid").getAsString());
        return big == null ? null : find(big.getAsJsonArray("info"), "smallid", entry.get("smallid").getAsString());
    }

    private static JsonObject task(JsonObject hw, String taskId) {
        JsonObject task = find(hw.getAsJsonArray("tasks"), "taskid", taskId);
        for (JsonElement unit : hw.getAsJsonArray("units")) {
            if (task == null) {
                task = find(unit.getAsJsonObject().getAsJsonArray("tasks"), "taskid", taskId);
            }
        }
        return task;
    }

    private static JsonObject results(JsonObject hw, String member) {
        return section(hw.getAsJsonObject("results"), member);
    }

    private static JsonObject result(JsonObject hw, String member, String taskId) {
        JsonElement result = results(hw, member).get(taskId);
        return result == null ? null : result.getAsJsonObject();
    }

    private static JsonArray errors(JsonObject hw, String member) {
        JsonObject errors = hw.getAsJsonObject("errors");
        if (!errors.has(member)) {
            errors.add(member, new JsonArray());
        }
        return errors.getAsJsonArray(member);
    }

    private static JsonObject section(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            to.add(field, from.get(field));
        }
        return to;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                if (object.has(field) && object.get(field).getAsString().equals(value)) {
                    return object;
                }
            }
        }
        return null;
    }
}

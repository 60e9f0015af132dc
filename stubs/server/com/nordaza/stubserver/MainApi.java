/*
 * The stand-in API server's endpoints for the main screen, the study tab, reports and the banner.
 *
 * The study report (book/getreport) is computed from server.state.main.reportLogs. Endpoints that
 * record a student's work (book/sentencelogsup, read/readlogsup, exercise/logquestionup,
 * task/taskupload) add one entry per row with MainApi.addReportLog(server, memberId, type, report, row):
 *   {"memberId": "7", "type": "1", "report": "<report title>", "time": <seconds>, "row": {...}}
 * type and row as the reports tab parses them:
 *   "1" textbook      row {coursename, coursepage, listen, record, score}
 *   "2" homework      row {count_small, taskTeacher, date: "yyyyMMdd", correct, bookName, moduleName}
 *   "3", "5" picture book  row {name, listen, record, score}
 *   "4" practice      row {courseName, score, total}
 * (numbers as numeric strings). Entries of one member with the same type and report make one
 * report, newest first. Within a report, rows with the same title (coursename, name or courseName;
 * homework rows never) merge: listen, record, total and count_small add up, score and correct are
 * the mean over the merged rows whose record is not "0". A teacher's comments are entries of
 * server.state.main.reportComments: {memberId, type, report, unitName, courseName, teacherName, content}.
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MainApi {
    private static final String[] SUMMED = {"listen", "record", "total", "count_small"};
    private static final String[] MEANS = {"score", "correct"};

    static void register(final ApiServer server) {
        server.register("share/banner", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonArray banners = new JsonArray();
                for (JsonElement element : main(server).getAsJsonArray("banners")) {
                    JsonObject banner = element.getAsJsonObject().deepCopy();
                    inFiles(server, banner, "url", "location");
                    if (banner.has("share")) {
                        inFiles(server, banner.getAsJsonObject("share"), "image", "location");
                    }
                    banners.add(banner);
                }
                return ApiServer.ok(banners);
            }
        });
        server.register("picture/moduledisplay", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject display = main(server).getAsJsonObject("moduleDisplay");
                JsonObject data = new JsonObject();
                data.addProperty("display", display.has(call.get("appId")) ? display.get(call.get("appId")).getAsString() : "0");
                return ApiServer.ok(data);
            }
        });
        server.register("share/countup", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject counts = main(server).getAsJsonObject("shareCounts");
                String key = call.get("type") + ":" + call.get("relateId");
                int count = counts.has(key) ? counts.get(key).getAsInt() : 0;
                counts.addProperty(key, count + Integer.parseInt(call.get("count")));
                return ApiServer.ok(new JsonArray());
            }
        });
        server.register("book/getreport", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                if (findUser(server, call.get("id")) == null) {
                    return ApiServer.reply(1, "用户不存在", null);
                }
                JsonObject group = new JsonObject();
                group.add("list", reports(server, call.get("id")));
                JsonArray data = new JsonArray();
                data.add(group);
                return ApiServer.ok(data);
            }
        });
    }

    /** Records one row of a member's work for the report (see the top of this file). */
    static void addReportLog(ApiServer server, String memberId, String type, String report, JsonObject row) {
        JsonObject log = new JsonObject();
        log.addProperty("memberId", memberId);
        log.addProperty("type", type);
        log.addProperty("report", report);
        log.addProperty("time", System.currentTimeMillis() / 1000);
        log.add("row", row);
        main(server).getAsJsonArray("reportLogs").add(log);
    }

    /** The seed names the pictures and pages by their place under data/files. */
    private static void inFiles(ApiServer server, JsonObject object, String... fields) {
        for (String field : fields) {
            object.addProperty(field, server.fileUrl() + object.get(field).getAsString());
        }
    }

    private static JsonObject main(ApiServer server) {
        return server.state.getAsJsonObject("main");
    }

    private static JsonObject findUser(ApiServer server, String id) {
        for (JsonElement user : server.state.getAsJsonObject("account").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member's reports, newest first. */
    private static JsonArray reports(ApiServer server, String memberId) {
        Map<String, List<JsonObject>> byReport = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonElement element : main(server).getAsJsonArray("reportLogs")) {
            JsonObject log = element.getAsJsonObject();
            if (log.get("memberId").getAsString().equals(memberId)) {
                String key = log.get("type").getAsString() + "\n" + log.get("report").getAsString();
                if (!byReport.containsKey(key)) {
                    byReport.put(key, new ArrayList<JsonObject>());
                }
                byReport.get(key).add(log);
            }
        }
        List<JsonObject> reports = new ArrayList<JsonObject>();
        for (List<JsonObject> logs : byReport.values()) {
            reports.add(report(server, memberId, logs));
        }
        Collections.sort(reports, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("syncTime").getAsLong(), a.get("syncTime").getAsLong());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject report : reports) {
            list.add(report);
        }
        return list;
    }

    private static JsonObject report(ApiServer server, String memberId, List<JsonObject> logs) {
        String type = logs.get(0).get("type").getAsString();
        String name = logs.get(0).get("report").getAsString();
        long time = 0;
        Map<String, List<JsonObject>> byTitle = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject log : logs) {
            time = Math.max(time, log.get("time").getAsLong());
            JsonObject row = log.getAsJsonObject("row");
            String title = "2".equals(type) ? String.valueOf(byTitle.size()) : title(row);
            if (!byTitle.containsKey(title)) {
                byTitle.put(title, new ArrayList<JsonObject>());
            }
            byTitle.get(title).add(row);
        }
        JsonArray rows = new JsonArray();
        for (List<JsonObject> same : byTitle.values()) {
            rows.add(merge(same));
        }
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.addProperty("name", name);
        report.addProperty("syncTime", String.valueOf(time));
        report.addProperty("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time * 1000)));
        report.add(rowsField(type), rows);
        JsonArray comments = new JsonArray();
        for (JsonElement element : main(server).getAsJsonArray("reportComments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("memberId").getAsString().equals(memberId) && comment.get("type").getAsString().equals(type)
                    && comment.get("report").getAsString().equals(name)) {
                comments.add(comment);
            }
        }
        report.add("comment", comments);
        return report;
    }

    private static String rowsField(String type) {
        if ("1".equals(type)) {
            return "courseList";
        } else if ("2".equals(type)) {
            return "homewordlist";
        } else if ("4".equals(type)) {
            return "practiceList";
        }
        return "readlist";
    }

    private static String title(JsonObject row) {
        for (String field : new String[] {"coursename", "name", "courseName"}) {
            if (row.has(field)) {
                return row.get(field).getAsString();
            }
        }
        return "";
    }

    private static JsonObject merge(List<JsonObject> rows) {
        JsonObject merged = rows.get(0).deepCopy();
        for (String field : SUMMED) {
            if (merged.has(field)) {
                long sum = 0;
                for (JsonObject row : rows) {
                    sum += row.get(field).getAsLong();
                }
                merged.addProperty(field, String.valueOf(sum));
            }
        }
        for (String field : MEANS) {
            if (merged.has(field)) {
                double sum = 0;
                int count = 0;
                for (JsonObject row : rows) {
                    if (!row.has("record") || !"0".equals(row.get("record").getAsString())) {
                        sum += row.get(field).getAsDouble();
                        count++;
                    }
                }
                double mean = count == 0 ? 0 : sum / count;
                merged.addProperty(field, mean == Math.floor(mean) ? String.valueOf((long) mean) : String.valueOf(mean));
            }
        }
        return merged;
    }
}

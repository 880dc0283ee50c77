// Stand-in for the school portal and its file bucket: serves the app's API on 127.0.0.1, computing
// every answer from `data` (portal-data.json by default). The bucket keeps uploaded bytes in memory.
package com.valvirix.portalstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    public final JsonObject data;
    private final Map<String, byte[]> bucket = new HashMap<>();
    private HttpServer server;

    public PortalServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject defaultData() {
        InputStream in = PortalServer.class.getResourceAsStream("portal-data.json");
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Binds 127.0.0.1 only; port 0 picks a free port. Returns the bound port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        byte[] body = read(ex.getRequestBody());
        try {
            if (path.startsWith("/bucket/")) {
                String key = path.substring(8);
                if (method.equals("PUT")) {
                    bucket.put(key, body);
                    send(ex, 200, new byte[0], null);
                } else if (bucket.containsKey(key)) {
                    String type = URLConnection.guessContentTypeFromName(key);
                    send(ex, 200, bucket.get(key), type == null ? "application/octet-stream" : type);
                } else throw new Fail(404, "No such file");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth != null && auth.startsWith("Bearer ") ? one("users", "token", auth.substring(7)) : null;
            if (user == null) throw new Fail(401, "Unauthenticated");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
            JsonObject out = new JsonObject();
            switch (method + " " + path) {
                case "GET /api/tutorials":
                    out.addProperty("success", true);
                    out.add("data", data.get("tutorials"));
                    break;
                case "GET /api/class-divisions":
                    out.add("data", data.get("class_divisions"));
                    break;
                case "GET /api/class-subjects":
                    out.add("data", subjects("class_division_id", need(q, "class_division_id"), false));
                    break;
                case "GET /api/teacher/subjects":
                    out.add("data", subjects("teacher_id", str(user, "id"), true));
                    break;
                case "GET /api/attendance/hourly-report":
                    out.add("data", report(q));
                    break;
                case "GET /api/fees":
                    out.add("data", fees(str(user, "id")));
                    break;
                case "GET /api/custom-fees":
                    JsonArray list = new JsonArray();
                    for (JsonObject f : where("custom_fees", "fk_int_student_id", need(q, "student_id"))) {
                        JsonObject r = f.deepCopy();
                        r.add("student", one("students", "id", str(f, "fk_int_student_id")));
                        list.add(r);
                    }
                    out.add("custom_fee_list", list);
                    break;
                case "POST /api/feedback/read":
                    found(one("feedbacks", "feedback_id", need(q, "feedback_id"))).addProperty("read_status", 0);
                    out.addProperty("success", true);
                    break;
                case "POST /api/homework/answer-reply":
                    if (user.get("role").getAsInt() != 2) throw new Fail(403, "Teachers only");
                    JsonObject answer = found(one("homework_answers", "id", need(q, "answer_id")));
                    answer.addProperty("homework_answer_reply", q.get("content"));
                    answer.addProperty("homework_answer_reply_type", Integer.parseInt(need(q, "type")));
                    answer.addProperty("homework_answer_reply_bucket_link", q.get("bucket_link"));
                    out.addProperty("message", "Reply saved");
                    break;
                default:
                    throw new Fail(404, "No such endpoint");
            }
            send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            JsonObject out = new JsonObject();
            out.addProperty("message", String.valueOf(e.getMessage()));
            send(ex, e instanceof Fail ? ((Fail) e).code : 500, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    /** Class-division subjects as SubjectModel (forTeacher) or ClassSubjectModel JSON. */
    private JsonArray subjects(String key, String value, boolean forTeacher) {
        JsonArray out = new JsonArray();
        for (JsonObject cs : where("class_subjects", key, value)) {
            JsonObject cd = one("class_divisions", "id", str(cs, "class_division_id"));
            JsonObject sub = one("subjects", "id", str(cs, "subject_id"));
            JsonObject r = forTeacher ? cd.deepCopy() : new JsonObject();
            if (forTeacher) {
                r.add("id", sub.get("id"));
                r.add("subject_name", sub.get("subject_name"));
            } else {
                r.add("vchr_class_name", cd.get("class_name"));
                r.add("fk_int_class_id", cd.get("class_id"));
                r.add("fk_int_division_id", cd.get("division_id"));
                r.add("vchr_division_name", cd.get("division_name"));
                r.add("vchr_subject_name", sub.get("subject_name"));
                r.add("name", one("users", "id", str(cs, "teacher_id")).get("name"));
                r.add("fk_int_subject_id", sub.get("id"));
            }
            out.add(r);
        }
        return out;
    }

    /** Per student: present (codes 1, 4), absent (2), late (3) between from_date and to_date inclusive. */
    private JsonArray report(Map<String, String> q) {
        String from = need(q, "from_date"), to = need(q, "to_date");
        JsonArray out = new JsonArray();
        for (JsonObject s : rows("students")) {
            if (!eq(s, "class_id", q.get("class_id")) || !eq(s, "division_id", q.get("division_id"))
                    || !eq(s, "id", q.get("student_id"))) continue;
            int[] n = new int[5];
            for (JsonObject a : where("attendance", "student_id", str(s, "id"))) {
                String date = str(a, "date");
                if (eq(a, "subject_id", q.get("subject_id")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0)
                    n[a.get("code").getAsInt()]++;
            }
            JsonObject r = new JsonObject();
            r.add("roll_number", s.get("roll_number"));
            r.add("student_name", s.get("student_name"));
            r.addProperty("present", n[1] + n[4]);
            r.addProperty("absent", n[2]);
            r.addProperty("late", n[3]);
            r.addProperty("total_attendance", n[1] + n[2] + n[3] + n[4]);
            out.add(r);
        }
        return out;
    }

    /** The student's fees sorted by installment then student, each with its installment and student name. */
    private JsonArray fees(String studentId) {
        List<JsonObject> list = where("fees", "student_id", studentId);
        list.sort(Comparator.comparingInt((JsonObject f) -> f.get("installment_id").getAsInt())
                .thenComparingInt(f -> f.get("student_id").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject f : list) {
            JsonObject r = f.deepCopy();
            r.add("installment", one("installments", "id", str(f, "installment_id")));
            r.add("student_name", one("students", "id", studentId).get("student_name"));
            out.add(r);
        }
        return out;
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Rows whose key equals value; a null value matches every row. */
    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) if (eq(o, key, value)) out.add(o);
        return out;
    }

    private JsonObject one(String table, String key, String value) {
        List<JsonObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean eq(JsonObject o, String key, String value) {
        return value == null || value.equals(str(o, key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static <T> T found(T row) {
        if (row == null) throw new Fail(404, "Not found");
        return row;
    }

    private static String need(Map<String, String> q, String key) {
        if (q.get(key) == null) throw new Fail(400, key + " is required");
        return q.get(key);
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String part : s.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}

/*
 * Stand-in for the app's REST API server, which can't be had here. It serves the endpoints of
 * retrofit/EndPoints.java on a loopback port, in the request forms that retrofit/APIRequests.java
 * declares, and answers in the JSON shapes that the app reads. Every answer is computed from the
 * state it keeps: accounts, the session tokens that staff/login issues, phlebotomists and their
 * bookings (status to_do, pickedup or delivered), and uploaded files. The state is loaded from a
 * seed file: stubs/seed.json, or the file that the system property stub.seed names.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrozo.logisticshandler.retrofit.EndPoints;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final List<String> STATUSES = Arrays.asList("to_do", "pickedup", "delivered");
    private static final String UPLOAD = EndPoints.UPLOAD_FILE.replace("{task_id}", "");

    private final HttpServer http;
    private final JsonArray accounts, phlebotomists, bookings;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int requests;

    /** A request that can't be read: answered with an HTTP error code. */
    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Loads the seed and starts serving on a free loopback port. */
    public ApiServer() throws IOException {
        try (Reader seedFile = new FileReader(System.getProperty("stub.seed", "stubs/seed.json"))) {
            JsonObject seed = new JsonParser().parse(seedFile).getAsJsonObject();
            accounts = seed.getAsJsonArray("accounts");
            phlebotomists = seed.getAsJsonArray("phlebotomists");
            bookings = seed.getAsJsonArray("bookings");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int requests() {
        return requests;
    }

    public synchronized String bookingStatus(String bookingId) {
        return find(bookings, "booking_id", bookingId).get("status").getAsString();
    }

    public synchronized String password(String mobile) {
        return find(accounts, "mobile", mobile).get("password").getAsString();
    }

    public synchronized byte[] upload(String taskId) {
        return uploads.get(taskId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        int code = 200;
        JsonObject answer;
        try {
            answer = route(exchange);
        } catch (HttpError e) {
            code = e.code;
            answer = result("0", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(HttpExchange exchange) throws IOException, HttpError {
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        boolean post = exchange.getRequestMethod().equals("POST");

        if (path.startsWith(UPLOAD)) {
            method(post, true);
            return upload(path.substring(UPLOAD.length()), type, body);
        }
        if (path.equals(EndPoints.LOGIN)) {
            method(post, true);
            return login(need(params, "username"), need(params, "password"));
        }
        if (path.equals(EndPoints.FORGOT_PASSWORD)) {
            method(post, true);
            JsonObject account = find(accounts, "mobile", need(params, "mobile"));
            return account == null ? result("0", "This mobile number is not registered")
                    : result("1", "A link to reset your password has been sent to your email");
        }

        // Every other endpoint needs the token of a signed-in account.
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) throw new HttpError(401, "Token missing");
        JsonObject account = sessions.get(token);
        if (account == null) return result("0", "Authentication Failure!");

        switch (path) {
            case EndPoints.CHANGE_PASSWORD:
                method(post, true);
                return resetPassword(account, need(params, "password"), need(params, "new_password"),
                        need(params, "confirm_password"));
            case EndPoints.SAMPLE_COLLECTION:
                method(post, false);
                JsonObject roster = new JsonObject();
                roster.add("to_add", roster("to_do", false));
                roster.add("picked_up", roster("pickedup", true));
                roster.add("delivered", roster("delivered", true));
                JsonObject data = new JsonObject();
                data.add("roster", roster);
                return result("1", "Success", data);
            case EndPoints.GET_COLLECTION:
                method(post, false);
                return collection(need(params, "id"), need(params, "status"));
            case EndPoints.REMOVE_FROM_PICKED_UP:
                method(post, false);
                return removeFromPickedUp(need(params, "booking_id"));
            case EndPoints.SUBMIT_DATA:
                method(post, true);
                return sampleUpdate(need(params, "booking_id"));
            default:
                throw new HttpError(404, "No such endpoint: " + path);
        }
    }

    private JsonObject login(String mobile, String password) {
        JsonObject account = find(accounts, "mobile", mobile);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "0");
            answer.addProperty("mobile_msg", "Invalid mobile number or password");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject data = account.deepCopy();
        data.remove("password");
        data.addProperty("token", token);
        return result("1", "Login successful", data);
    }

    private JsonObject resetPassword(JsonObject account, String password, String newPassword, String confirm) {
        if (!account.get("password").getAsString().equals(password)) {
            return result("0", "Current password is wrong");
        }
        if (!newPassword.equals(confirm)) {
            return result("0", "New password and confirm password do not match");
        }
        account.addProperty("password", newPassword);
        return result("1", "Password changed successfully");
    }

    /** The phlebotomists with bookings in the given status, each with its count of them. */
    private JsonArray roster(String status, boolean withPatients) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : phlebotomists) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            JsonArray patients = patients(row.get("id").getAsString(), status);
            if (patients.size() == 0) continue;
            row.addProperty("total_sample", String.valueOf(patients.size()));
            if (withPatients) row.add("patient_data", patients);
            rows.add(row);
        }
        return rows;
    }

    private JsonArray patients(String phlebotomistId, String status) {
        JsonArray patients = new JsonArray();
        for (JsonElement element : bookings) {
            JsonObject booking = element.getAsJsonObject();
            if (booking.get("phlebotomist_id").getAsString().equals(phlebotomistId)
                    && booking.get("status").getAsString().equals(status)) {
                JsonObject patient = new JsonObject();
                for (String key : new String[]{"booking_id", "first_name", "middle_name", "last_name", "mobile"}) {
                    patient.add(key, booking.get(key));
                }
                patients.add(patient);
            }
        }
        return patients;
    }

    private JsonObject collection(String phlebotomistId, String status) throws HttpError {
        if (!STATUSES.contains(status)) throw new HttpError(400, "Unknown status: " + status);
        if (find(phlebotomists, "id", phlebotomistId) == null) {
            return result("0", "No phlebotomist with id " + phlebotomistId);
        }
        JsonObject data = new JsonObject();
        data.add("patient", patients(phlebotomistId, status));
        return result("1", "Success", data);
    }

    private JsonObject removeFromPickedUp(String bookingId) {
        JsonObject booking = find(bookings, "booking_id", bookingId);
        if (booking == null) return result("0", "No booking with id " + bookingId);
        if (!booking.get("status").getAsString().equals("pickedup")) {
            return result("0", "Booking " + bookingId + " is not picked up");
        }
        booking.addProperty("status", "to_do");
        return result("1", "Booking " + bookingId + " moved to To Do");
    }

    /** booking_id is a JSON array of ids; all of them must be to do, or none is changed. */
    private JsonObject sampleUpdate(String bookingIds) throws HttpError {
        JsonArray ids;
        try {
            ids = new JsonParser().parse(bookingIds).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new HttpError(400, "booking_id is not a JSON array");
        }
        List<JsonObject> picked = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject booking = find(bookings, "booking_id", id.getAsString());
            if (booking == null) return result("0", "No booking with id " + id.getAsString());
            if (!booking.get("status").getAsString().equals("to_do")) {
                return result("0", "Booking " + id.getAsString() + " is not to do");
            }
            picked.add(booking);
        }
        for (JsonObject booking : picked) {
            booking.addProperty("status", "pickedup");
        }
        return result("1", picked.size() + " samples picked up");
    }

    /** Keeps the multipart's file part and answers what it received. */
    private JsonObject upload(String taskId, String type, byte[] body) throws HttpError {
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) throw new HttpError(400, "Not a multipart upload");
        String name = null, fileName = null;
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            Matcher partName = Pattern.compile("; name=\"([^\"]*)\"").matcher(head);
            Matcher partFile = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (partFile.find()) {
                fileName = partFile.group(1);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (partName.find() && partName.group(1).equals("name")) {
                name = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (file == null || name == null) throw new HttpError(400, "The upload needs a file and a name");
        uploads.put(taskId, file);
        JsonObject data = new JsonObject();
        data.addProperty("task_id", taskId);
        data.addProperty("name", name);
        data.addProperty("file_name", fileName);
        data.addProperty("size", file.length);
        return result("1", "File uploaded", data);
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    private static JsonObject result(String status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject result(String status, String msg, JsonObject data) {
        JsonObject answer = result(status, msg);
        answer.add("data", data);
        return answer;
    }

    /** Checks the request's method: POST where post is wanted, GET where not. */
    private static void method(boolean post, boolean wanted) throws HttpError {
        if (post != wanted) throw new HttpError(405, "Method not allowed");
    }

    private static String need(Map<String, String> params, String key) throws HttpError {
        String value = params.get(key);
        if (value == null) throw new HttpError(400, "Missing field: " + key);
        return value;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/* Stand-in for the app's cloud picture service (api.welvanor.com, api.forecast-app.example, api.forecast-service.example): upload, list, image, delete. */
package com.welvanor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three hosts are one service over the folder pictures/: PK.json holds a picture's record
 * {"model", "pk", "fields"} and media/ its image. POST /upload/ takes the multipart form the app
 * sends, GET /images/ lists every picture newest first, GET /media/FILE sends an image and
 * DELETE /images/PK/ removes a picture.
 */
public class CloudPictureStub {

    private static final Pattern ONE = Pattern.compile("/images/(\\d+)/?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Adds an approved picture taken at the point; returns its pk.
     */
    public static int addPicture(byte[] jpeg, String tags, double latitude, double longitude,
                                 String installId, String deviceId) throws IOException, JSONException {
        JSONObject fields = new JSONObject().put("tags", tags).put("upload_time", System.currentTimeMillis())
                .put("install_id", installId).put("device_id", deviceId)
                .put("latitude", latitude).put("longitude", longitude);
        return store(fields, "cloud.jpg", jpeg, true);
    }

    private static synchronized int store(JSONObject fields, String fileName, byte[] image, boolean approved) throws IOException, JSONException {
        File folder = StubServers.dir("pictures");
        int pk = StubServers.nextKey(folder);
        String stored = pk + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        StubServers.write(new File(folder, "media/" + stored), image);
        fields.put("image_file", stored).put("approved", approved);
        JSONObject record = new JSONObject().put("model", "pictures.cloudpicture").put("pk", pk).put("fields", fields);
        StubServers.write(new File(folder, pk + ".json"), record.toString());
        return pk;
    }

    static void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        File folder = StubServers.dir("pictures");
        Matcher one = ONE.matcher(path);
        if (path.equals("/upload/") && method.equals("POST")) {
            upload(exchange);
        } else if (path.equals("/images/") && method.equals("GET")) {
            List<JSONObject> records = new ArrayList<>();
            for (File file : folder.listFiles((dir, name) -> name.endsWith(".json"))) {
                records.add(new JSONObject(StubServers.read(file)));
            }
            records.sort((a, b) -> Long.compare(b.optJSONObject("fields").optLong("upload_time"), a.optJSONObject("fields").optLong("upload_time")));
            StubServers.send(exchange, 200, "application/json", new JSONArray(records).toString());
        } else if (one.matches() && method.equals("DELETE")) {
            File record = new File(folder, one.group(1) + ".json");
            if (!record.exists()) {
                StubServers.send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}");
                return;
            }
            new File(folder, "media/" + new JSONObject(StubServers.read(record)).getJSONObject("fields").getString("image_file")).delete();
            record.delete();
            StubServers.send(exchange, 204, "application/json", new byte[0]);
        } else if (path.startsWith("/media/") && !path.contains("..") && new File(folder, path).isFile()) {
            StubServers.send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(new File(folder, path).toPath()));
        } else {
            StubServers.send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}");
        }
    }

    /**
     * Stores the form's image_file with its fields (tags, upload_time, install_id, device_id,
     * latitude, longitude), not yet approved, and answers with the new record.
     */
    private static void upload(HttpExchange exchange) throws IOException, JSONException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        Map<String, String> values = new HashMap<>();
        String fileName = null;
        byte[] image = null;
        if (at >= 0) {
            String body = new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(contentType.substring(at + 9).replace("\"", "")))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                    continue;
                }
                String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
                Matcher file = FILE_NAME.matcher(part.substring(0, headersEnd));
                if (file.find() && name.group(1).equals("image_file")) {
                    fileName = file.group(1);
                    image = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    values.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        JSONObject fields = new JSONObject();
        try {
            fields.put("tags", values.containsKey("tags") ? values.get("tags") : "")
                    .put("upload_time", Long.parseLong(values.get("upload_time")))
                    .put("install_id", values.get("install_id"))
                    .put("device_id", values.get("device_id"))
                    .put("latitude", Double.parseDouble(values.get("latitude")))
                    .put("longitude", Double.parseDouble(values.get("longitude")));
        } catch (RuntimeException e) {
            image = null;
        }
        if (image == null || image.length == 0) {
            StubServers.send(exchange, 400, "application/json", "{\"detail\":\"image_file, upload_time, latitude and longitude are required.\"}");
            return;
        }
        int pk = store(fields, fileName, image, false);
        StubServers.send(exchange, 201, "application/json", StubServers.read(new File(StubServers.dir("pictures"), pk + ".json")));
    }
}

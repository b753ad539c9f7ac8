/* Stand-in for radar.weather.gov: radar frames of a station with their folder index and latest image, legends and overlays. */
package com.welvanor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the folder radar.weather.gov/ of the data folder by URL path. A frame folder
 * ridge/RadarImg/TYPE/ID/ answers with an index page linking its frames, and
 * ridge/RadarImg/TYPE/ID_TYPE_0.gif is the newest frame of that folder.
 */
public class RadarStub {

    private static final String ROOT = "radar.weather.gov";
    private static final Pattern LATEST = Pattern.compile("/ridge/RadarImg/(\\w+)/(\\w+)_\\1_0\\.gif");

    /**
     * Adds a radar frame of type (e.g. "N0R") taken at timeMillis for a radar id as the URLs name
     * it (e.g. "FTG"), stored as ridge/RadarImg/N0R/FTG/FTG_20190318_1545_N0R.gif.
     */
    public static void addRadarImage(String radarId, String type, long timeMillis, byte[] gif) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String name = radarId + "_" + format.format(new Date(timeMillis)) + "_" + type + ".gif";
        StubServers.write(new File(StubServers.dir(ROOT + "/ridge/RadarImg/" + type + "/" + radarId), name), gif);
    }

    /**
     * Puts a legend or overlay image at its URL path, e.g.
     * "ridge/Overlays/Topo/Short/FTG_Topo_Short.jpg" or "ridge/Legend/N0R/FTG_N0R_Legend_0.gif".
     */
    public static void addRadarFile(String path, byte[] image) throws IOException {
        StubServers.write(new File(StubServers.dir(ROOT), path), image);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(StubServers.dir(ROOT), path);
        Matcher latest = LATEST.matcher(path);
        if (path.contains("..")) {
            StubServers.send(exchange, 400, "text/plain", "Bad path");
        } else if (latest.matches()) {
            File[] frames = frames(new File(file.getParentFile(), latest.group(2)));
            if (frames.length == 0) {
                StubServers.send(exchange, 404, "text/plain", "Not Found");
            } else {
                StubServers.send(exchange, 200, "image/gif", Files.readAllBytes(frames[frames.length - 1].toPath()));
            }
        } else if (file.isDirectory() && path.endsWith("/")) {
            StringBuilder page = new StringBuilder("<html><head><title>Index of " + path + "</title></head><body><h1>Index of "
                    + path + "</h1><pre><a href=\"../\">Parent Directory</a>\n");
            for (File frame : frames(file)) {
                page.append("<a href=\"").append(frame.getName()).append("\">").append(frame.getName()).append("</a> ")
                        .append(frame.length()).append('\n');
            }
            StubServers.send(exchange, 200, "text/html", page.append("</pre></body></html>").toString());
        } else if (file.isFile()) {
            String type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "image/jpeg";
            StubServers.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            StubServers.send(exchange, 404, "text/plain", "Not Found");
        }
    }

    /**
     * The frames of a folder, oldest first (their names hold the time).
     */
    private static File[] frames(File folder) {
        File[] frames = folder.listFiles((dir, name) -> name.endsWith(".gif"));
        if (frames == null) {
            return new File[0];
        }
        Arrays.sort(frames);
        return frames;
    }
}

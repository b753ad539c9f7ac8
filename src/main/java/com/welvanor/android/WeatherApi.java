/*
 * Fetches and classifies weather data for the app. Decoded METAR text for a station comes from a
 * 30-minute SharedPreferences cache or from an anonymous FTP download, is parsed into a MetarObs,
 * and is handed to MainFragment when an activity exists or to PersistentNotificationService on a
 * plain thread otherwise. downloadAndSaveFile writes the cache keys that getMETARStation reads:
 * the pair "lastCallToMetarFTP" and "lastResultsFromMetarFTP", each suffixed with the station
 * code. Separate helpers enqueue asynchronous OkHttp requests. Two classifier methods map
 * condition and sky text to an icon code or a display label by testing the static keyword lists in
 * a fixed priority order.
 */
package com.welvanor.android;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvanor.android.fragments.MainFragment;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.MetarObs;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.service.PersistentNotificationService;
import com.welvanor.sensorlibrary.util.FileUtil;

import io.github.mthli.sugartask.SugarTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi {

    /**
     * FTP host and directory. They are passed separately to connect and changeWorkingDirectory,
     * and the requested file is the station code plus ".TXT".
     */
    private static final String BASE_METAR_SERVER = "tgftp.nws.noaa.gov";
    private static final String BASE_METAR_PATH = "data/observations/metar/decoded/";



    /**
     * Calls the FileUtil helper with empty content for "<metar>.TXT", then resolves that name with
     * getFileStreamPath, which returns a File in the app's private files directory. Returns null
     * if either call throws, and callers pass that null on unchanged.
     */
    private static File createMetarFile(String metar, Context context) {
        File temporaryFile = null;
        try {
            FileUtil.Companion.saveFileOverwrite(context, metar + ".TXT", "");
            temporaryFile = context.getFileStreamPath(metar + ".TXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temporaryFile;
    }

    /**
     * Delivers a MetarObs for one station to the UI or the notification service. Every argument
     * after metar is forwarded untouched to processNewMetarConditions. The method itself returns
     * before any background download finishes.
     */
    public static void getMETARStation(final MainActivity activity, final String metar, final ArrayList<WeatherStation> mWeatherStationList, final double lat, final double lon, final int level, final boolean resultsFromHTTPDataApi, final boolean showDialogs, final String addressName, final Service service, final boolean goToSubmitWeather, final MainFragment mainFragment) {

        // Used only in log messages; the download below receives host, directory and file name as
        // separate arguments.
        final String fileName = BASE_METAR_SERVER + BASE_METAR_PATH + metar + ".TXT";

        // A non-null activity selects the SugarTask path that reports to mainFragment. A null
        // activity selects the raw-thread path, which requires service to be a
        // PersistentNotificationService.
        if (activity != null) {
            final File temporaryFile = createMetarFile(metar, activity.getApplicationContext());
            try {
                long currentTimeMillis = System.currentTimeMillis();
                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                // With no stored timestamp the default is two hours ago (7,200,000 ms), so the
                // first request for a station always misses the 30-minute cache and downloads.
                long lastSetCallTime = sharedPref.getLong("lastCallToMetarFTP" + metar, System.currentTimeMillis() - 7200000);
                // Cache window is 1,800,000 ms. Example: a call stored 20 minutes ago gives
                // 1,200,000, which is within the window, so cached text is used; one from 31
                // minutes ago gives 1,860,000 and falls through to a download.
                if (currentTimeMillis - lastSetCallTime <= 1000 * 60 * 30) {
                    InternalConfig.log("found metar cache!, going to UI thread now...");
                    try {
                        String resultMetarFTP = sharedPref.getString("lastResultsFromMetarFTP" + metar, "");
                        // An empty string means nothing was stored, because downloadAndSaveFile
                        // saves only non-empty text. In that case control falls through to the
                        // download.
                        if (!resultMetarFTP.equals("")) {
                            MetarObs result = MetarObs.parseMetarData(resultMetarFTP);
                            // Runs synchronously on the caller's thread. The return skips the
                            // download entirely.
                            mainFragment.processNewMetarConditions(temporaryFile, metar, result, mWeatherStationList, lat, lon, level, resultsFromHTTPDataApi, showDialogs, addressName, goToSubmitWeather);
                            return;
                        } else {
                            InternalConfig.log("okay but found metar cache not valid try again below");
                        }
                    } catch (Exception e) {
                        // On this path, an exception while parsing the cache or inside
                        // processNewMetarConditions ends the call without attempting a download.
                        InternalConfig.log("failed metar run, stack trace incoming then returning");
                        return;
                    }
                }
                // SugarTask is bound to the activity. The value returned by onBackground is what
                // onFinish receives as result.
                SugarTask.with(activity)
                        .assign(new SugarTask.TaskDescription() {

                            @Override
                            public MetarObs onBackground() {
                                try {
                                    InternalConfig.log("running downloadandsavefile for metar in background thread, " + fileName);
                                    // Port 21 is the standard FTP control port. The empty user and
                                    // password arguments are not what logs in; downloadAndSaveFile
                                    // logs in anonymously itself.
                                    String downloadAndSaveFile = downloadAndSaveFile(BASE_METAR_SERVER, 21, "", "", BASE_METAR_PATH, metar + ".TXT", temporaryFile, activity.getApplicationContext(), metar, level);
                                    MetarObs result = MetarObs.parseMetarData(downloadAndSaveFile);
                                    return result;
                                } catch (IOException e) {
                                    // An IOException becomes a null result, so onFinish still runs
                                    // and passes null on to the fragment.
                                    return null;
                                }
                            }
                        })
                        .finish(new SugarTask.FinishListener() {

                            @Override
                            public void onFinish(Object result) {
                                InternalConfig.log("success downloading and saving metar file, going to UI thread now...");
                                try {
                                    // The cast accepts null, so a failed download reaches
                                    // processNewMetarConditions as a null MetarObs. Any exception
                                    // thrown there is dropped.
                                    mainFragment.processNewMetarConditions(temporaryFile, metar, (MetarObs) result, mWeatherStationList, lat, lon, level, resultsFromHTTPDataApi, showDialogs, addressName, goToSubmitWeather);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .execute();
            } catch (Exception e) {
            }
        } else {
            // No activity is available here, so work runs on a new unmanaged thread. Results are
            // delivered on that same thread, not on the main thread.
            InternalConfig.log("weather api metar activity null. trying in new thread. probably persistent notification");
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    InternalConfig.log("weather api metar activity null. new thread running. probably persistent notification");
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
                        long lastSetCallTime = sharedPref.getLong("lastCallToMetarFTP" + metar, System.currentTimeMillis() - 7200000);
                        // The temp file is created before the cache test, so it exists on both the
                        // cached and the downloaded branch.
                        File tempFile = createMetarFile(metar, service.getApplicationContext());
                        if (currentTimeMillis - lastSetCallTime <= 1000 * 60 * 30) {
                            InternalConfig.log("found metar cache!, going to UI thread now...");
                            // Unlike the activity path, an exception in this cache block is caught
                            // and execution continues to the download below.
                            try {
                                String resultMetarFTP = sharedPref.getString("lastResultsFromMetarFTP" + metar, "");
                                if (!resultMetarFTP.equals("")) {
                                    MetarObs result = MetarObs.parseMetarData(resultMetarFTP);
                                    ((PersistentNotificationService) service).processNewMetarConditions(tempFile, metar, result, mWeatherStationList, lat, lon, level, resultsFromHTTPDataApi, showDialogs, addressName);
                                    return;
                                } else {
                                    InternalConfig.log("okay but found metar cache not valid try again below");
                                }
                            } catch (Exception e) {
                            }
                        }
                        InternalConfig.log("probably persistent notification running downloadandsavefile for metar in background thread, " + fileName);
                        // The download runs directly on this worker thread. Any IOException skips
                        // the notification call and is swallowed by the outer catch.
                        String downloadAndSaveFile = downloadAndSaveFile(BASE_METAR_SERVER, 21, "", "", BASE_METAR_PATH, metar + ".TXT", tempFile, service.getApplicationContext(), metar, level);
                        // The service argument is cast to PersistentNotificationService on the
                        // next line. If the cast fails, the exception is silently absorbed by the
                        // same outer catch.
                        MetarObs result = MetarObs.parseMetarData(downloadAndSaveFile);
                        ((PersistentNotificationService) service).processNewMetarConditions(tempFile, metar, result, mWeatherStationList, lat, lon, level, resultsFromHTTPDataApi, showDialogs, addressName);
                        return;
                    } catch (Exception e) {
                    }
                }
            });
            // The thread is started and never joined, so getMETARStation returns at once.
            thread.start();
        }
    }

    /**
     * Connects, logs in, reads the named remote file as text and, if non-empty, records it in the
     * cache with the current time. Returns the text, or "" when nothing was read. IOException from
     * connect or login propagates to the caller.
     */
    private static String downloadAndSaveFile(String server, int portNumber,
                                              String user, String password, String directory, String fileName,
                                              File localFile, Context context, String metar, int level) throws IOException {
        String result = "";
        boolean success = false;
        FTPClient ftp = null;

        try {
            ftp = new FTPClient();
            ftp.connect(server, portNumber);
            InternalConfig.log("Connected. Reply: " + ftp.getReplyString());

            // ASCII transfer type is set before login, so line endings are translated by the
            // server and client.
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            InternalConfig.log("Downloading");
            // Passive mode makes the client open the data connection, which is what lets the
            // transfer work from behind NAT on a phone.
            ftp.enterLocalPassiveMode();

            OutputStream outputStream = null;
            try {
                // Opening a FileOutputStream truncates localFile to zero length.
                outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
                InternalConfig.log("metar filename " + fileName);
                // Fixed anonymous credentials are used regardless of the user and password
                // parameters.
                ftp.login("anonymous", "anonymous");
                ftp.changeWorkingDirectory(directory);
                InputStream inputStream = ftp.retrieveFileStream(fileName);

                // The whole remote file is read into memory; the stream is closed inside
                // convertStreamToString.
                String convertStreamToString = convertStreamToString(new BufferedInputStream(inputStream));
                // Timestamp and text are stored together only on non-empty content. This keeps the
                // 30-minute check and the cached text consistent: an empty download refreshes
                // neither.
                if (!convertStreamToString.equals("")) {
                    success = true;
                    InternalConfig.log("metar ressult : " + convertStreamToString);
                    result = convertStreamToString;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor spe = sharedPref.edit();
                    spe.putLong("lastCallToMetarFTP" + metar, System.currentTimeMillis());
                    spe.putString("lastResultsFromMetarFTP" + metar, convertStreamToString);
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so a later cache read in the same process sees the new
                    // values.
                    spe.apply();
                }

                if (success) {
                    InternalConfig.log("weather api success downloading and saving metar data");
                } else {
                    InternalConfig.log("weather api failed downloading and saving metar data, retrying");
                }

            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } finally {
            if (ftp != null) {
                // Disconnect runs in finally, so the control connection is closed even when login
                // or retrieval throws.
                ftp.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the stream line by line and re-joins the lines with '\n', always closing the stream.
     * Example: "A\r\nB" becomes "A\nB\n", with a trailing newline even when the source had none.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        boolean errorState = false;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            errorState = true;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        // On a read error any partially read text is discarded and "" is returned. Callers treat
        // that the same as an empty file.
        if (errorState) {
            return "";
        } else {
            return sb.toString();
        }
    }
    /**
     * Lowercase substrings tested by stringContainsItemFromList. Priority comes from the order of
     * the if-chains in the two classifier methods, not from the order inside each array.
     */
    public static String[] thunderstormList = {"thunder", "lightning"};
    public static String[] rainList = {"showers", "rain", "squall", "drizzle"};
    public static String[] snowList = {"snow"};
    public static String[] hailList = {"hail"};
    public static String[] smokeList = {"smoke", "haze", "ash"};
    public static String[] dustList = {"dust", "sand"};
    public static String[] windList = {"gust", "wind", "blowing"};
    public static String[] fogList = {"fog"};
    public static String[] sleetList = {"sleet", "ice"};
    public static String[] cloudList = {"cumulonimbus", "towering", "clouds", "cloud", "overcast", "obscured", "mist"};
    public static String[] tornadoList = {"tornado", "funnel cloud"};
    public static String[] clearList = {"clear"};



    /**
     * Builds a new client per call and enqueues a GET. The callback fires on OkHttp's dispatcher
     * thread, and the returned Call lets the caller cancel. The 10-second limit covers connecting
     * only, and failed connections are not retried.
     */
    public static Call run(String url, Callback callback) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Same client settings as run, but sends an HTTP DELETE without a request body.
     */
    public static Call runDelete(String url, Callback callback) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        Request request = new Request.Builder()
                .delete()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Allows 20 seconds to connect and sends a User-Agent and a GeoJSON Accept header, for
     * endpoints that require both.
     */
    public static Call runJSONHeaders(String url, Callback callback) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "SkyReport-120") // add request headers
                .addHeader("Accept", "application/geo+json")
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Enqueues a GET for conditions near a point; the callback receives the response on OkHttp's
     * dispatcher thread.
     */
    public static Call getNearbyRecentConditions(Callback callback, double lat, double lon) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        // Coordinates are appended with Double's default string form, so 40.0 becomes "40.0".
        String conditionsURL = "https://api.skyreport.example/conditions/?latitude=" + lat + "&longitude=" + lon;
        InternalConfig.log("calling conditions for url  " + conditionsURL);

        Request request = new Request.Builder()
                .url(conditionsURL)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Scales, rounds half up, and scales back. Example: 43.6789 with 2 places gives scale 100,
     * then 4367.89 rounds to 4368, giving 43.68.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Case-insensitive only on the input side: inputStr is lowercased, but items are compared as
     * given, so they must be lowercase. Matching is by substring, so "rainbow" matches "rain".
     * inputStr must not be null.
     */
    public static boolean stringContainsItemFromList(String inputStr, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (inputStr.toLowerCase().contains(items[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only the first character changes; null and "" are returned unchanged. Example: "mist"
     * becomes "Mist".
     */
    public static String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * Returns an icon code, or "" when nothing matches. Null inputs count as empty. Sky phrases
     * about clearness win first, then condition keywords, then sky keywords. Example: condition
     * "Light Rain Showers" with sky "Overcast" has no thunder or hail match, so "showers" matches
     * and "rain" is returned.
     */
    public static String getIconFromWeatherAndSky(String conditionListText, String skyText, MetarObs result) {
        if (skyText == null) {
            skyText = "";
        }

        if (conditionListText == null) {
            conditionListText = "";
        }

        conditionListText = conditionListText.toLowerCase();
        skyText = skyText.toLowerCase();

        // Both texts empty is treated as clear sky. "partly cloudy" and "mostly clear" are tested
        // before plain "clear", because "mostly clear" also contains "clear".
        if (conditionListText.equals("") && skyText.equals("")) {
            return "skc";
        } else if (skyText.contains("partly cloudy")) {
            return "sct";
        } else if (skyText.contains("mostly clear")) {
            return "sct";
        } else if (skyText.contains("clear")) {
            return "skc";
        } else if(!conditionListText.equals("")) {

            // Thunder keywords yield "tsra" only when the text lacks "observed". Example:
            // "thunderstorm with hail observed" skips all three storm branches and returns "hail".
            if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && stringContainsItemFromList(conditionListText, WeatherApi.hailList) && !conditionListText.contains("observed")) {
                return "tsra";
            }
            else if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && stringContainsItemFromList(conditionListText, WeatherApi.rainList) && !conditionListText.contains("observed")) {
                return "tsra";
            }
            else if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && !conditionListText.contains("observed")) {
                return "tsra";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.hailList)) {
                return "hail";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.rainList)) {
                return "rain";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.snowList)) {
                return "snow";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.smokeList)) {
                return "smoke";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.dustList)) {
                return "dust";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.windList)) {
                // Wind keywords map to the "few" icon code.
                return "few";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.fogList)) {
                return "fog";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.sleetList)) {
                return "sleet";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.cloudList)) {
                return "ovc";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.tornadoList)) {
                return "tornado";
            }
        }
        // Reached when the condition text is empty, or when it is non-empty but matched no
        // keyword. The "observed" test still reads conditionListText, not skyText.
        if(!skyText.equals("")) {
            if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && stringContainsItemFromList(skyText, WeatherApi.hailList) && !conditionListText.contains("observed")) {
                return "tsra";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && stringContainsItemFromList(skyText, WeatherApi.rainList) && !conditionListText.contains("observed")) {
                return "tsra";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && !conditionListText.contains("observed")) {
                return "tsra";
            } else if (stringContainsItemFromList(skyText, WeatherApi.hailList)) {
                return "hail";
            } else if (stringContainsItemFromList(skyText, WeatherApi.rainList)) {
                return "rain";
            } else if (stringContainsItemFromList(skyText, WeatherApi.snowList)) {
                return "snow";
            } else if (stringContainsItemFromList(skyText, WeatherApi.smokeList)) {
                return "smoke";
            } else if (stringContainsItemFromList(skyText, WeatherApi.dustList)) {
                return "dust";
            } else if (stringContainsItemFromList(skyText, WeatherApi.windList)) {
                return "few";
            } else if (stringContainsItemFromList(skyText, WeatherApi.fogList)) {
                return "fog";
            } else if (stringContainsItemFromList(skyText, WeatherApi.sleetList)) {
                return "sleet";
            } else if (stringContainsItemFromList(skyText, WeatherApi.cloudList)) {
                return "ovc";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.tornadoList)) {
                return "tornado";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.tornadoList)) {
                return "tornado";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.clearList)) {
                return "skc";
            }
        }
        // "" means no keyword matched either text; callers receive no icon code.
        return "";
    }

    /**
     * Produces a human-readable label using the same keyword priority as getIconFromWeatherAndSky.
     * Thunder cases are suppressed when the raw METAR text contains "DSNT" instead of "observed".
     * Null inputs count as empty.
     */
    public static String getDisplayConditionFromWeatherAndSky(String conditionListText, String skyText, MetarObs result) {
        if (skyText == null) {
            skyText = "";
        }

        if (conditionListText == null) {
            conditionListText = "";
        }

        conditionListText = conditionListText.toLowerCase();
        skyText = skyText.toLowerCase();

        if (conditionListText.equals("") && skyText.equals("")) {
            return "Clear";
        } else if (skyText.contains("partly cloudy")) {
            return "Partly cloudy";
        } else if (skyText.contains("mostly clear")) {
            return "Partly cloudy";
        } else if (conditionListText.equals("") && !skyText.equals("")) {
            return capitalizeFirstLetter(skyText);
        } else if (skyText.contains("clear")) {
            return "Clear";
        } else if(!conditionListText.equals("")) {

            // result.getFullText() is evaluated whenever a thunder keyword matches, so result must
            // be non-null in that case.
            if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && stringContainsItemFromList(conditionListText, WeatherApi.hailList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms with Hail";
            }
            else if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && stringContainsItemFromList(conditionListText, WeatherApi.rainList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms with Rain";
            }
            else if (stringContainsItemFromList(conditionListText, WeatherApi.thunderstormList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.hailList)) {
                return "Hail";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.rainList)) {
                return "Rain";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.snowList)) {
                return "Snow";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.smokeList)) {
                return "Smoke";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.dustList)) {
                return "Dust";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.windList)) {
                return "Windy";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.fogList)) {
                return "Foggy";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.sleetList)) {
                return "Sleet/Ice";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.cloudList)) {
                return "Cloudy";
            } else if (stringContainsItemFromList(conditionListText, WeatherApi.tornadoList)) {
                return "Tornado";
            }
            else if (stringContainsItemFromList(conditionListText, WeatherApi.clearList)) {
                return "Clear";
            }
        }
        // Sky keywords act as a fallback once condition text has failed to match any list.
        if(!skyText.equals("")) {
            if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && stringContainsItemFromList(skyText, WeatherApi.hailList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms with Hail";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && stringContainsItemFromList(skyText, WeatherApi.rainList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms with Rain";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.thunderstormList) && !result.getFullText().contains("DSNT")) {
                return "Thunderstorms";
            } else if (stringContainsItemFromList(skyText, WeatherApi.hailList)) {
                return "Hail";
            } else if (stringContainsItemFromList(skyText, WeatherApi.rainList)) {
                return "Rain";
            } else if (stringContainsItemFromList(skyText, WeatherApi.snowList)) {
                return "Snow";
            } else if (stringContainsItemFromList(skyText, WeatherApi.smokeList)) {
                return "Smoke";
            } else if (stringContainsItemFromList(skyText, WeatherApi.dustList)) {
                return "Dust";
            } else if (stringContainsItemFromList(skyText, WeatherApi.windList)) {
                return "Windy";
            } else if (stringContainsItemFromList(skyText, WeatherApi.fogList)) {
                return "Foggy";
            } else if (stringContainsItemFromList(skyText, WeatherApi.sleetList)) {
                return "Sleet/Ice";
            } else if (stringContainsItemFromList(skyText, WeatherApi.cloudList)) {
                return "Cloudy";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.tornadoList)) {
                return "Tornado";
            }
            else if (stringContainsItemFromList(skyText, WeatherApi.clearList)) {
                return "Clear";
            }
        }
        // "" signals that no label could be derived from either text.
        return "";
    }

    /**
     * Posts one user-submitted condition as JSON and enqueues it. Returns the Call, or null only
     * if building the JSON throws JSONException.
     */
    public static Call sendPostCondition(Callback callback, CurrentCondition conditionToPost, String installId, String deviceId, double lat, double lon) throws IOException {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        try {
            JSONObject postdata = new JSONObject();
            // Coordinates are rounded to two decimals before being sent as strings. Example:
            // 51.50735 becomes "51.51".
            postdata.put("latitude", "" + roundAvoid(lat, 2));
            postdata.put("longitude", "" + roundAvoid(lon, 2));
            postdata.put("install_id", installId);
            postdata.put("device_id", deviceId);
            postdata.put("time_sent", "" + System.currentTimeMillis());
            postdata.put("condition_name", conditionToPost.getWeatherCondition());
            postdata.put("condition_name", conditionToPost.getWeatherCondition());
            postdata.put("condition_corrected_from_name", "0");
            // The feels-like text is parsed and truncated toward zero: "71.8" becomes 71. A
            // non-numeric value throws NumberFormatException, which is not caught here and reaches
            // the caller.
            postdata.put("feels_like", (int)Double.parseDouble(conditionToPost.getFeelsLikeF()));
            postdata.put("feels_like_corrected_from", (int)conditionToPost.getTempF());
            postdata.put("is_windy", conditionToPost.isWindy());
            // The amount fields are always sent as "0"; only the condition name, temperatures,
            // wind flag and icons vary.
            postdata.put("rain_amount", "0");
            postdata.put("cloud_amount", "0");
            postdata.put("snow_amount", "0");
            postdata.put("sleet_amount", "0");
            postdata.put("hail_amount", "0");
            postdata.put("wind_amount", "0");
            postdata.put("icon", conditionToPost.getIcon());
            postdata.put("submitted_weather_icon_state", conditionToPost.getWeatherIconState());
            // The body is the JSON string sent with the UTF-8 JSON media type built above.
            RequestBody body = RequestBody.create(JSON, postdata.toString());
            Request request = new Request.Builder()
                    .url("https://api.skyreport.example/conditions/")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(callback);
            return call;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; no request was sent in that case.
        return null;
    }
}

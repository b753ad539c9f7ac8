package com.welvanor.sensorlibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.welvanor.sensorlibrary.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the phone's pressure, ambient temperature, humidity and light sensors while it runs in
 * the foreground, and answers requests for the recorded data.
 *
 * Started with no extras it starts recording; with "stop" it stops recording and ends. With
 * "get<Name>Data" (true) it broadcasts "com.welvanor.android.ACTION_SENSOR_DATA" carrying the
 * data set as the string extra "dataSet<Name>"; with "view<Name>Data" it opens the data as text.
 * Name is Pressure, Temperature, Humidity or Light.
 *
 * A data set is one reading per line, "epochMillis,value", oldest first, in the sensor's unit
 * (hPa, °C, % or lux). At most one reading per sensor is kept every SAVE_INTERVAL_MS, for
 * KEEP_MS, in the file "<name>_data.txt" under getFilesDir.
 */
public class SensorForegroundService extends Service implements SensorEventListener {
    public static final String ACTION_SENSOR_DATA = "com.welvanor.android.ACTION_SENSOR_DATA";
    public static final String ACTION_NOTIFICATION = "com.welvanor.android.SERVICE_FOREGROUND_NOTIFICATION";
    private static final String CHANNEL_ID = "sensor_recording";
    private static final int NOTIFICATION_ID = 4117;
    /**
     * 5 minutes is 300,000 ms and 7 days is 604,800,000 ms. A file therefore holds at most 7*24*12
     * = 2016 readings.
     */
    private static final long SAVE_INTERVAL_MS = 5 * 60 * 1000L;
    private static final long KEEP_MS = 7 * 24 * 60 * 60 * 1000L;

    private static final int[] TYPES = {Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE,
            Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT};
    private static final String[] NAMES = {"Pressure", "Temperature", "Humidity", "Light"};

    /**
     * Starts at 0, so the first reading of each sensor is saved at once. It starts again at 0 in
     * each new service instance.
     */
    private final long[] lastSaved = new long[TYPES.length];
    private boolean recording;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked first and only by presence, so any value stops. The notification sends the
        // string "true".
        if (intent != null && intent.hasExtra("stop")) {
            stopRecording();
            return START_NOT_STICKY;
        }
        boolean request = false;
        // The intent is null when the system restarts the sticky service. That counts as no
        // request, so recording starts again.
        for (int i = 0; intent != null && i < NAMES.length; i++) {
            // Needs a boolean true; an extra of any other type reads as false.
            if (intent.getBooleanExtra("get" + NAMES[i] + "Data", false)) {
                request = true;
                sendData(i);
            }
            // Only the presence of the key matters; its value is not read.
            if (intent.hasExtra("view" + NAMES[i] + "Data")) {
                request = true;
                viewData(i);
            }
        }
        if (!request) {
            startRecording();
        } else if (!recording) {
            // A data request made while not recording ends the service after answering.
            // stopSelf(startId) does nothing if a later start has come in.
            stopSelf(startId);
        }
        // Sticky only while recording, so only a recording service is restarted by the system.
        return recording ? START_STICKY : START_NOT_STICKY;
    }

    private void startRecording() {
        // Repeated starts neither register the listeners twice nor post the notification again.
        if (recording) {
            return;
        }
        recording = true;
        startForeground(NOTIFICATION_ID, buildNotification());
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        for (int type : TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                // Sensors the phone lacks are skipped. NORMAL delay delivers far more events than
                // are kept; onSensorChanged thins them out.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    private void stopRecording() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        recording = false;
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * The ongoing notification of a recording service, with a stop action that is broadcast to
     * the app as ACTION_NOTIFICATION.
     */
    private android.app.Notification buildNotification() {
        // Channels exist only from Android O. Creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Sensor recording", NotificationManager.IMPORTANCE_LOW));
        }
        Intent stop = new Intent(ACTION_NOTIFICATION).setPackage(getPackageName()).putExtra("stop", "true");
        // The app's icon is 0 when none is set. A notification needs a valid small icon.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_info_details;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle("Recording sensor data")
                .setContentText("Pressure, temperature, humidity and light, where the phone has them")
                .setOngoing(true)
                .addAction(0, "Stop", PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT));
        // Null when the package has no launcher activity; the notification then has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (int i = 0; i < TYPES.length; i++) {
            long now = System.currentTimeMillis();
            // Each sensor type has its own lastSaved slot. For all four types, values[0] is the
            // reading.
            if (TYPES[i] == event.sensor.getType() && now - lastSaved[i] >= SAVE_INTERVAL_MS) {
                lastSaved[i] = now;
                saveReading(i, now, event.values[0]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String fileName(int i) {
        return NAMES[i].toLowerCase(Locale.US) + "_data.txt";
    }

    /**
     * Adds a reading to the sensor's file and drops the readings older than KEEP_MS.
     */
    private void saveReading(int i, long time, float value) {
        try {
            StringBuilder kept = new StringBuilder();
            // A missing file reads as "". Splitting "" gives one empty line, which has one field
            // and is dropped.
            for (String line : FileUtil.Companion.readFile(this, fileName(i)).split("\n")) {
                String[] fields = line.split(",");
                // Lines without exactly two fields are dropped. A time that is not a number lands
                // in the catch, and this reading is not written.
                if (fields.length == 2 && Long.parseLong(fields[0]) >= time - KEEP_MS) {
                    kept.append(line).append('\n');
                }
            }
            // The new reading goes last, so the file stays oldest first.
            kept.append(time).append(',').append(value).append('\n');
            FileUtil.Companion.saveFileOverwrite(this, fileName(i), kept.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendData(int i) {
        try {
            Intent data = new Intent(ACTION_SENSOR_DATA).setPackage(getPackageName());
            // The whole file is sent as stored, up to 2016 lines.
            data.putExtra("dataSet" + NAMES[i], FileUtil.Companion.readFile(this, fileName(i)));
            sendBroadcast(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the readings with readable local times to "<name>_view.txt" and offers it to a text
     * viewer through the app's FileProvider ("<package>.fileprovider").
     */
    private void viewData(int i) {
        try {
            // Uses the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            StringBuilder text = new StringBuilder(NAMES[i] + "\n");
            for (String line : FileUtil.Companion.readFile(this, fileName(i)).split("\n")) {
                String[] fields = line.split(",");
                if (fields.length == 2) {
                    text.append(format.format(new Date(Long.parseLong(fields[0])))).append(", ").append(fields[1]).append('\n');
                }
            }
            String viewName = NAMES[i].toLowerCase(Locale.US) + "_view.txt";
            FileUtil.Companion.saveFileOverwrite(this, viewName, text.toString());
            // getFileStreamPath is the getFilesDir file that openFileOutput wrote. If the
            // provider's paths do not cover it, getUriForFile throws IllegalArgumentException,
            // which is caught below.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getFileStreamPath(viewName));
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is required to start an activity from a Service context.
            startActivity(Intent.createChooser(view, NAMES[i] + " data").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Drives the sensor foreground service under Robolectric: a saved pressure file, a shadow
 * barometer event, then a request for the data, whose broadcast is turned into graph points in hPa
 * and, after the pressure preference changes, in inHg.
 */
package com.welvanor.sensorlibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;


import com.jjoe64.graphview.series.DataPoint;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.sensorlibrary.util.FileUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorDataTest {

    @Test
    public void recordedPressureReachesTheGraphAsHpaOrInHg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // an eight-day-old reading is dropped when the next one is saved
        FileUtil.Companion.saveFileOverwrite(context, "pressure_data.txt",
                (now - 8 * 86400000L) + ",990.0\n" + (now - 3600000L) + ",1010.5\n");

        // The barometer is added before the service is built and started, so that the event sent
        // below reaches a registered listener.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(barometer);

        SensorForegroundService service = Robolectric.buildService(SensorForegroundService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(barometer, new float[]{1013.25f}).build());
        // The second start carries getPressureData, and the test expects the reply to be the last
        // broadcast sent.
        service.onStartCommand(new Intent().putExtra("getPressureData", true), 0, 2);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent data = sent.get(sent.size() - 1);
        assertEquals("com.welvanor.android.ACTION_SENSOR_DATA", data.getAction());
        String raw = data.getStringExtra("dataSetPressure");

        DataPoint[] points = AppDataUtil.getArrayOfPressureData(raw, context);
        // Two points remain: the hour-old 1010.5 comes first, then the new 1013.25. The
        // eight-day-old 990.0 is gone.
        assertEquals(2, points.length);
        assertEquals(now - 3600000L, (long) points[0].getX());
        assertEquals(1013.25, points[1].getY(), 1e-3);

        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefPressure", "hg").commit();
        // commit writes the preference at once, so the same raw string now gives 1013.25 hPa ×
        // 0.02953 ≈ 29.92 inHg.
        assertEquals(29.92, AppDataUtil.getArrayOfPressureData(raw, context)[1].getY(), 0.01);
    }
}

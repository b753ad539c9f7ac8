/*
 * Runs the util helpers under Robolectric: distance in km, time zone lookup by coordinates, metric
 * conversion of forecast text, the heat index, a per-install id kept in a file, watched hours
 * saved and loaded back, and a rate prompt that waits for enough launches.
 */
package com.welvanor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void haversineGivesKilometres() {
        // Denver to New York is about 2,620 km
        assertEquals(2620, Haversine.distance(39.7392, -104.9903, 40.7128, -74.0060), 5);
    }

    @Test
    public void timeZonesOfPoints() {
        assertEquals("America/Denver", TimeZoneMapper.latLngToTimezoneString(39.7, -105));
        assertEquals("America/New_York", TimeZoneMapper.latLngToTimezoneString(40.7, -74));
        assertEquals("Pacific/Guam", TimeZoneMapper.latLngToTimezoneString(13.47, 144.75));
    }

    /**
     * The expected values are rounded conversions: 5, 7, 10 and 15 mph give 8, 11, 16 and 24 kph,
     * 50 F gives (50-32)×5/9 = 10 C, and 10 F gives -12.2, so -12.
     */
    @Test
    public void forecastTextInOtherUnitsAndTheHeatIndex() {
        // a first range that grows in kph leaves the second one's place unmoved
        assertEquals("West wind 8 to 11 kph, becoming 16 to 24 kph.",
                WeatherUtil.changeLongForecastFromMphToKph("West wind 5 to 7 mph, becoming 10 to 15 mph."));
        // a converted value equal to a later one does not take that one's conversion
        assertEquals("High near 10. Low around -12.", WeatherUtil.changeLongForecastFromFToC("High near 50. Low around 10."));
        // 90 F at 65 % humidity feels like 103 F
        CurrentCondition humid = new CurrentCondition();
        humid.setTempF(90);
        humid.setRelativeHumidity("65%");
        // A tolerance of 1 leaves room for rounding in the heat-index result.
        assertEquals(103, WeatherUtil.getFeelsLike(humid), 1);
    }

    @Test
    public void installIdIsKeptInAFile() throws Exception {
        String id = Installation.id(context);
        // 36 is the length of a UUID's standard text form. The second call must give the same id,
        // so it has to be kept and not made anew.
        assertEquals(36, id.length());
        assertEquals(id, Installation.id(context));
        assertTrue(new java.io.File(context.getFilesDir(), "INSTALLATION").exists());
    }

    @Test
    public void watchedHoursAreKept() {
        HourlyForecast hour = new HourlyForecast();
        hour.setTempF(71);
        HashMap<Long, HourlyForecast> watched = new HashMap<>();
        watched.put(1234L, hour);

        // With nothing saved yet, the load gives an empty map, not null. After the save, the
        // hour's temperature must come back under its key.
        assertEquals(0, AppDataUtil.loadWatchedHours(context).size());
        AppDataUtil.saveWatchedHours(watched, context);
        assertEquals(71, AppDataUtil.loadWatchedHours(context).get(1234L).getTempF());
    }

    @Test
    public void rateDialogWaitsForTheLaunchCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int launch = 1; launch <= 3; launch++) {
            RateMeMaybe rateMeMaybe = new RateMeMaybe(activity);
            // A new RateMeMaybe is made on each pass, so the launch count must persist between
            // instances. The test expects no dialog on runs one and two and a showing dialog on
            // run three.
            rateMeMaybe.setPromptMinimums(3, 0, 10, 4);
            rateMeMaybe.run();
            if (launch < 3) {
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
            }
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Launches the app on its first start with location allowed at AppHost's default point, and checks
 * that Denver's place name, temperature, condition and a time in MST appear once loading ends.
 */
package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theFirstStartWithLocationShowsTheConditionsAtTheDevicesPoint() throws Exception {
        AppHost.startServersWithWeather();
        final MainActivity activity = AppHost.launchWithMyLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        final TextView place = activity.findViewById(R.id.text_location_name);

        // Only the place name is waited for; the other views are read straight after it, so they
        // must already be filled by then.
        assertTrue(AppHost.runUntil(() -> place.getText().toString().equals("Denver")));
        assertEquals("35°", ((TextView) activity.findViewById(R.id.text_current_temp)).getText().toString());
        assertEquals("Partly cloudy", ((TextView) activity.findViewById(R.id.text_current_conditions)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_current_conditions_time)).getText().toString().endsWith("MST"));
    }
}

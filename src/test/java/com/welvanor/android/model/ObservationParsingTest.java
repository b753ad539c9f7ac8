/*
 * Checks two parsers without any UI: MetarObs.parseMetarData reads decoded METAR text line by line
 * into fields, and SevereAlert.parseJSON reads alert properties from a features array. The tests
 * also pin down what each parser returns for empty, null or malformed input.
 */
package com.welvanor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservationParsingTest {

    @Test
    public void decodedMetarTextIsRead() {
        // Each line is a label, a colon and a value, and some lines end in a ":0" or ":1" flag.
        MetarObs obs = MetarObs.parseMetarData(
                "Denver International Airport, CO, United States (KDEN) 39-50N 104-39W 1656M\n"
                + "Dec 12, 2026 - 08:53 AM MST / 2026.12.12 1553 UTC\n"
                + "Wind: from the N (010 degrees) at 9 MPH (8 KT):0\n"
                + "Visibility: 10 mile(s):0\n"
                + "Sky conditions: mostly cloudy\n"
                + "Weather: light snow\n"
                + "Temperature: 35.1 F (1.7 C)\n"
                + "Windchill: 29 F (-2 C):1\n"
                + "Dew Point: 19.0 F (-7.2 C)\n"
                + "Relative Humidity: 52%\n"
                + "Pressure (altimeter): 30.12 in. Hg (1019 hPa)\n"
                + "ob: KDEN 121553Z 01008KT 10SM -SN BKN080 02/M07 A3012 RMK AO2\n"
                + "cycle: 16\n");

        assertEquals("Denver International Airport, CO, United States", obs.getLocation());
        assertEquals("Dec 12, 2026 - 08:53 AM MST", obs.getTime());
        // Wind comes out as the knot figure in "(8 KT)", not the 9 MPH.
        assertEquals("8", obs.getWind());
        assertEquals("mostly cloudy", obs.getSkyConditions());
        assertEquals("light snow", obs.getWeather());
        // The temperature is the Fahrenheit number before " F" as a double: 35.1.
        assertEquals(35.1, obs.getTempParsed(), 1e-9);
        // The dew point reads 19.0 F and is returned as the integer 19.
        assertEquals(19, obs.getDewPointParsed());
        assertEquals("52%", obs.getHumidity());
        // a failed download gives no station line: callers move on to the next station
        assertEquals("ERROR", MetarObs.parseMetarData("").getLocation());
        // Empty and null text both give a location of "ERROR".
        assertEquals("ERROR", MetarObs.parseMetarData(null).getLocation());
    }

    @Test
    public void alertsAreReadAndABadBodyIsNull() {
        String json = "{\"features\":[{\"properties\":{\"id\":\"urn:oid:1\",\"event\":\"Winter Storm Warning\","
                + "\"headline\":\"Winter Storm Warning until noon\",\"description\":\"Heavy snow.\","
                + "\"instruction\":null,\"areaDesc\":\"Denver\",\"sent\":\"2026-12-12T08:00:00-07:00\","
                + "\"effective\":\"2026-12-12T08:00:00-07:00\",\"expires\":\"2026-12-13T12:00:00-07:00\"}}]}";

        ArrayList<SevereAlert> alerts = SevereAlert.parseJSON(json);

        assertEquals(1, alerts.size());
        assertEquals("urn:oid:1", alerts.get(0).getId());
        assertEquals("Winter Storm Warning", alerts.get(0).getEvent());
        // A JSON null instruction comes back as an empty string.
        assertEquals("", alerts.get(0).getInstruction());
        assertEquals("2026-12-13T12:00:00-07:00", alerts.get(0).getExpiresDate());
        assertEquals(0, SevereAlert.parseJSON("{\"features\":[]}").size());
        // A body with no features array gives null rather than an empty list, unlike the empty
        // array above.
        assertNull(SevereAlert.parseJSON("{\"status\":500}"));
    }
}

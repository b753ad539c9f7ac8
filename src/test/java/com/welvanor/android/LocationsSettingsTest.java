package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.welvanor.android.model.UserLocation;
import com.welvanor.stubs.WeatherGovStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs from the start: saved locations, settings, onboarding, share my weather, the rate-me
 * prompt and the menu's links, each through MainActivity as its user does it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsSettingsTest {

    /**
     * Set by launch() and replaced by restart() and relaunch(); tests also pause and resume it
     * directly, so it must always hold the activity currently on screen.
     */
    private ActivityController<MainActivity> controller;

    /** Launches MainActivity as AppHost.launch does, keeping the controller for restarts. */
    private MainActivity launch() throws InterruptedException {
        // The runUntil result is not asserted, so launch() returns the activity even when the
        // onboarding button never appears, as for the returning user in the rate-prompt test.
        controller = AppHost.start(null);
        final MainActivity activity = controller.get();
        AppHost.runUntil(() -> activity.findViewById(R.id.button_onboarding_location_yes) != null);
        return activity;
    }

    /** The first start with the device at Denver: "use my location", until Denver's conditions show. */
    private MainActivity startAtDenver() throws Exception {
        AppHost.startServersWithWeather();
        // The device is placed before launch so that a fix already exists when the user taps yes
        // on the onboarding screen.
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        final MainActivity activity = launch();
        activity.findViewById(R.id.button_onboarding_location_yes).performClick();
        // Returning only once the name reads Denver gives callers a loaded screen to act on.
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Denver")));
        return activity;
    }

    /** The activity is destroyed and made again from its saved state, as recreate() does. */
    private MainActivity restart() throws InterruptedException {
        Bundle state = new Bundle();
        // State is saved before pause, stop and destroy, and the same Bundle goes into setup().
        // Settings that appear after restart therefore come from that Bundle or from persisted
        // storage, not from the old instance.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        final MainActivity activity = controller.get();
        // Only waits for the layout to exist; the caller waits for the content it expects.
        AppHost.runUntil(() -> activity.findViewById(R.id.text_location_name) != null);
        return activity;
    }

    /** The app's next use: the user leaves it once Denver's conditions show, and starts it again. */
    private MainActivity relaunch() throws InterruptedException {
        final MainActivity activity = controller.get();
        // The previous session must show Denver before it is torn down, so relaunch() only suits
        // tests that started at Denver.
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Denver")));
        controller.pause().stop().destroy();
        // launch() replaces the controller, so later pause, resume and relaunch calls act on the
        // new session.
        return launch();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean bold(Activity activity, int id) {
        Typeface typeface = ((TextView) activity.findViewById(id)).getTypeface();
        // getTypeface can return null, so that case counts as not bold. The style is tested as a
        // bit mask: BOLD_ITALIC has value 3, and 3 & BOLD (1) is nonzero, so it also counts as
        // bold.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /** Opens the location search and chooses a place in the Places screen. */
    private static void searchPlace(MainActivity activity, String name, double latitude, double longitude) {
        activity.findViewById(R.id.layout_location_main_controls).performClick();
        activity.findViewById(R.id.autocomplete_location).performClick();
        // The places screen is never run. The test takes the intent that was started for a result
        // and answers it itself.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.libraries.places.compat.PICK_PLACE", asked.getAction());
        // The reply carries only the three extras the activity reads: place_name, place_latitude
        // and place_longitude.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("place_name", name)
                .putExtra("place_latitude", latitude).putExtra("place_longitude", longitude));
    }

    /** The saved location row whose name button reads name, or null; there is never a second one. */
    private static ViewGroup row(MainActivity activity, String name) {
        ViewGroup saved = activity.findViewById(R.id.layout_saved_locations);
        ViewGroup found = null;
        for (int i = 0; i < saved.getChildCount(); i++) {
            View child = saved.getChildAt(i);
            // A saved row is a ViewGroup whose child 0 is the name Button; the tests use child 1
            // as the make-default control. Other children of the list, such as the subscribe
            // prompt, fail the Button check.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof Button
                    && ((Button) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(name)) {
                // A second row with the same name fails the test here, so a duplicate save is
                // caught by every call to row().
                assertNull(found);
                found = (ViewGroup) child;
            }
        }
        return found;
    }

    private static void removeRow(MainActivity activity, String name) throws InterruptedException {
        // Long-clicking the name button opens a confirmation dialog, and its positive button
        // removes the place.
        row(activity, name).getChildAt(0).performLongClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait for the dialog to close keeps callers from checking the rows or the saved file
        // before the removal has run.
        assertTrue(AppHost.runUntil(() -> !dialog.isShowing()));
    }

    @SuppressWarnings("unchecked")
    private static List<String> savedNames(Context context) throws Exception {
        List<String> names = new ArrayList<>();
        // openFileInput throws when the file does not exist, so this helper only works after the
        // app has written the list at least once.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("user_locations.dat"))) {
            // The file holds one serialized ArrayList of UserLocation, read back in saved order.
            for (UserLocation location : (ArrayList<UserLocation>) in.readObject()) {
                names.add(location.getLocationName());
            }
        }
        return names;
    }

    @Test
    public void aSearchedPlaceShowsIsSavedOnceMadeDefaultAndRemoved() throws Exception {
        final MainActivity activity = startAtDenver();
        searchPlace(activity, "Boulder", 40.015, -105.27);
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Boulder")));
        assertEquals("35°", text(activity, R.id.text_current_temp));
        assertNotNull(row(activity, "Boulder"));

        // the same place chosen again is not saved twice
        searchPlace(activity, "Boulder", 40.015, -105.27);
        // Searching the same name and point again leaves exactly one entry in the file.
        assertEquals(List.of("Boulder"), savedNames(activity));
        assertNotNull(row(activity, "Boulder"));

        View makeDefault = row(activity, "Boulder").getChildAt(1);
        makeDefault.performClick();
        // The row's own make-default control hides itself, and the current-location default button
        // appears in its place.
        assertEquals(View.INVISIBLE, makeDefault.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_make_current_location_default).getVisibility());
        assertEquals("Boulder", PreferenceManager.getDefaultSharedPreferences(activity).getString("defaultLocationName", ""));

        removeRow(activity, "Boulder");
        assertNull(row(activity, "Boulder"));
        // The file is rewritten on removal: it becomes an empty list instead of disappearing.
        assertEquals(List.of(), savedNames(activity));
    }

    @Test
    public void anUnsubscribedUserSavesThreePlacesAndRemovesThemInTurn() throws Exception {
        final MainActivity activity = startAtDenver();
        searchPlace(activity, "Boulder", 40.015, -105.27);
        searchPlace(activity, "Golden", 39.755, -105.221);
        searchPlace(activity, "Aurora", 39.729, -104.832);
        searchPlace(activity, "Lakewood", 39.705, -105.081);
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Lakewood")));
        // The user is unsubscribed, so only the first three places are saved. Lakewood shows on
        // screen, but it gets no row and no file entry.
        assertEquals(List.of("Boulder", "Golden", "Aurora"), savedNames(activity));
        assertNull(row(activity, "Lakewood"));
        ViewGroup saved = activity.findViewById(R.id.layout_saved_locations);
        // The last child of the saved list is the subscribe prompt; its first child holds the
        // prompt text.
        TextView prompt = (TextView) ((ViewGroup) saved.getChildAt(saved.getChildCount() - 1)).getChildAt(0);
        assertEquals(activity.getString(R.string.subscribe_locations), prompt.getText().toString());
        ((View) prompt.getParent()).performClick();
        // The click goes to the prompt's parent row, not to the TextView, because the row is what
        // opens the acquire fragment.
        assertTrue(AppHost.runUntil(activity::isAcquireFragmentShown));

        removeRow(activity, "Boulder");
        removeRow(activity, "Golden");
        assertNull(row(activity, "Golden"));
        assertNotNull(row(activity, "Aurora"));
        assertEquals(List.of("Aurora"), savedNames(activity));
    }

    @Test
    public void unitsAnimationsAndAdvancedConditionsChangeTheScreenAndOutlastARestart() throws Exception {
        final MainActivity activity = startAtDenver();
        // Before the change the wind reads 9 mph. 9 × 1.609 ≈ 14.5, so 14 kph is expected after
        // switching to km.
        assertEquals("Wind 9 mph", text(activity, R.id.text_conditions_heat_index));
        activity.findViewById(R.id.image_main_menu).performClick();
        activity.findViewById(R.id.text_pref_c).performClick();
        activity.findViewById(R.id.text_pref_distance_km).performClick();
        activity.findViewById(R.id.text_pref_pressure_hg).performClick();
        // All three unit taps happen before any wait, so the screen is only checked once the
        // temperature has changed to Celsius.
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_current_temp).equals("1°")));
        assertEquals("Wind 14 kph", text(activity, R.id.text_conditions_heat_index));
        assertTrue(text(activity, R.id.text_conditions_pressure).endsWith(" inHg"));

        activity.findViewById(R.id.text_animations_off).performClick();
        assertTrue(bold(activity, R.id.text_animations_off));
        assertFalse(bold(activity, R.id.text_animations_slow));
        // slow while animations are off turns them on as well
        activity.findViewById(R.id.text_animations_slow).performClick();
        assertTrue(bold(activity, R.id.text_animations_on) && bold(activity, R.id.text_animations_slow));
        activity.findViewById(R.id.text_advanced_off).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_advanced_main_conditions).getVisibility());

        // Each value checked before the restart is checked again after it: units, the two bold
        // animation choices and the hidden advanced conditions.
        final MainActivity again = restart();
        assertTrue(AppHost.runUntil(() -> text(again, R.id.text_current_temp).equals("1°")));
        assertEquals("Denver", text(again, R.id.text_location_name));
        assertEquals("Wind 14 kph", text(again, R.id.text_conditions_heat_index));
        assertTrue(text(again, R.id.text_conditions_pressure).endsWith(" inHg"));
        assertTrue(bold(again, R.id.text_animations_on) && bold(again, R.id.text_animations_slow));
        assertEquals(View.GONE, again.findViewById(R.id.layout_advanced_main_conditions).getVisibility());
    }

    @Test
    public void withLocationOffTheDefaultPlaceLoadsAndMyLocationNamesThePointAgain() throws Exception {
        final MainActivity activity = startAtDenver();
        searchPlace(activity, "Boulder", 40.015, -105.27);
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Boulder")));
        // Child 1 of the row makes Boulder the default place before location is turned off.
        row(activity, "Boulder").getChildAt(1).performClick();
        activity.findViewById(R.id.image_main_menu).performClick();
        activity.findViewById(R.id.text_location_off).performClick();
        assertTrue(bold(activity, R.id.text_location_off));
        // The condition never holds, so this call only lets queued work run for the span the
        // second argument gives, and its result is ignored.
        AppHost.runUntil(() -> false, 20);

        final MainActivity again = restart();
        // With location off, the restarted activity loads the default place, Boulder, and not the
        // device's point.
        assertTrue(AppHost.runUntil(() -> text(again, R.id.text_location_name).equals("Boulder")));
        assertTrue(bold(again, R.id.text_location_off));

        again.findViewById(R.id.image_main_menu).performClick();
        again.findViewById(R.id.text_location_on).performClick();
        assertTrue(bold(again, R.id.text_location_on));
        // the menu closed, the device's fix has come in (posted to the main thread) by the next tap
        again.findViewById(R.id.image_button_close_prefs).performClick();
        AppHost.runUntil(() -> false, 2);
        again.findViewById(R.id.image_my_location).performClick();
        assertTrue(AppHost.runUntil(() -> text(again, R.id.text_location_name).equals("Denver")));
    }

    @Test
    public void onboardingWithoutLocationLoadsNewYorkOnceOnline() throws Exception {
        AppHost.startServersWithWeather();
        // The station and the forecast point are a little apart, so the place comes from the
        // forecast point and its conditions come from the station.
        WeatherGovStub.addStation("KNYC", "New York City, Central Park", 40.779, -73.969, 47, "America/New_York");
        AppHost.writeObservation("KNYC", "NEW YORK CITY CENTRAL PARK, NY", System.currentTimeMillis() - 15 * 60000L, 48.2, "overcast", "");
        WeatherGovStub.addForecast(40.7829, -73.9654, AppHost.periods(14, 12, 50, "Cloudy"));
        final MainActivity activity = launch();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, tapping no shows the online toast and leaves the onboarding
        // background in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_onboarding_location_no).performClick();
        assertEquals("Please make sure you're online!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_background_first_launch).getVisibility());

        // The same NetworkInfo saved earlier is restored, so the second tap sees the device online
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.button_onboarding_location_no).performClick();
        assertEquals("Default location: New York City", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("New York")));
        assertEquals("48°", text(activity, R.id.text_current_temp));
        assertNotNull(row(activity, "New York"));
        assertEquals("New York", PreferenceManager.getDefaultSharedPreferences(activity).getString("defaultLocationName", ""));
        // Declining location during onboarding leaves the location setting off, as well as making
        // New York the saved default.
        assertTrue(bold(activity, R.id.text_location_off));
    }

    @Test
    public void onboardingWithLocationAsksForThePermissionAndShowsThePoint() throws Exception {
        AppHost.startServersWithWeather();
        final MainActivity activity = launch();
        activity.findViewById(R.id.button_onboarding_location_yes).performClick();
        // Only the first requested permission is checked, and it must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // the system's permission screen: the user allows location
        controller.pause();
        // The fix is placed after the request and before the result, so it is there when the grant
        // arrives.
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The result is delivered while the activity is paused, and resume follows, in that order.
        controller.resume();
        assertTrue(AppHost.runUntil(() -> text(activity, R.id.text_location_name).equals("Denver")));
        assertTrue(bold(activity, R.id.text_location_on));
    }

    @Test
    public void shareMyWeatherPreviewsSharesTheScreenshotAndTheScreenComesBack() throws Exception {
        final MainActivity activity = startAtDenver();
        View share = activity.findViewById(R.id.button_share_my_weather);

        // a preview left with its back button shares nothing
        share.performClick();
        // The preview shows the share description and hides the main menu; its back button
        // restores both and starts nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_share_description).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_main_menu).getVisibility());
        activity.findViewById(R.id.button_share_back).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.text_share_description).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_main_menu).getVisibility());

        share.performClick();
        // The first tap opens the preview and the second one shares, so the share sheet appears
        // only after two taps.
        share.performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, which carries both the text and the
        // screenshot.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" in Denver"));
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(activity.getFilesDir(), "images/shared_image.png");
        // The stream must be the FileProvider URI for images/shared_image.png under the authority
        // given here, not a plain file URI.
        assertEquals(FileProvider.getUriForFile(activity, "com.welvanor.android.fileprovider", png), screenshot);
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // Bytes 1 to 3 of a PNG signature spell PNG in ASCII, so this check shows a real image was
        // written, not an empty file.
        assertEquals("PNG", new String(head, 1, 3));

        // back from the share sheet
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.text_share_description).getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_main_menu).getVisibility());
    }

    @Test
    public void theRatePromptComesAtTheCountedUseAndTheMenuLinksStartTheirIntents() throws Exception {
        AppHost.startServersWithWeather();
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        // a returning user, with the app first started five days ago and used eight times since
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstLaunch", false).putBoolean("locationPref", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE).edit()
                .putInt("launchCount", 8).putLong("firstLaunchTime", System.currentTimeMillis() - 5 * 86400000L).commit();

        // The first launch from this saved state shows no dialog; only the relaunch below does.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        final MainActivity activity = relaunch();
        final android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> !prompt.isShowing()));
        // Accepting the prompt opens the store page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.welvanor.android"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.image_main_menu).performClick();
        activity.findViewById(R.id.button_menu_privacy_policy).performClick();
        assertEquals(Uri.parse("https://docs.example/privacy-policy.pdf"), shadowOf(activity).getNextStartedActivity().getData());
        // no Twitter app on the device: the profile opens on the web
        activity.findViewById(R.id.button_menu_follow_twitter).performClick();
        // The check only needs the web profile address, because no app on the device handles that
        // link.
        assertEquals(Uri.parse("https://twitter.com/SampleForecastApp"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.button_menu_app_rate_store).performClick();
        assertEquals(Uri.parse("market://details?id=com.welvanor.android"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.button_menu_app_invite).performClick();
        // The invite and email buttons start choosers; the inner intent is text/plain for invite
        // and a mailto URI for email.
        Intent invite = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", invite.getType());
        activity.findViewById(R.id.button_menu_app_email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());

        // Resetting the shadow makes the final check see only dialogs from the next launch. After
        // the user has accepted once, no prompt comes back.
        ShadowAlertDialog.reset();
        relaunch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

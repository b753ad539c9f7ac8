/*
 * Exercises the main screen's radar panel, weather submission and cloud pictures under
 * Robolectric, backed by stub servers that each test fills with radar frames, user reports or
 * pictures before it acts. Every screen test begins with startInDenver, which launches the app
 * through AppHost and stores its controller in the static field; returnFrom later uses that
 * controller to stand in for the system when a started activity ends. Asynchronous loading is
 * awaited by polling AppHost.runUntil on a condition. Results are checked on the views and, for
 * posts and uploads, in the files the stubs write under the stub data directory. The nearest-radar
 * test calls RadarLoader directly and starts no activity.
 */
package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.android.activity.FullScreenImageActivity;
import com.welvanor.android.radar.RadarLoader;
import com.welvanor.stubs.CloudPictureStub;
import com.welvanor.stubs.ConditionsStub;
import com.welvanor.stubs.RadarStub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Radar, submitted weather and cloud pictures, each as a new user in Denver does it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarSubmitPicturesTest {

    /**
     * Set by startInDenver and read by returnFrom, so returnFrom is only valid after startInDenver
     * has run in the same test; being static, it holds the controller of whichever test started
     * last.
     */
    private static ActivityController<MainActivity> app;

    /**
     * Starts the servers with Denver's weather and the app as AppHost.launch does, keeping its
     * controller for the system's part when another activity covers it; passes the first start
     * allowing location and waits until the conditions show.
     */
    private static MainActivity startInDenver() throws Exception {
        AppHost.startServersWithWeather();
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        app = AppHost.start(null);
        final MainActivity activity = app.get();
        // The onboarding button exists only once the first start has built it, so clicking before
        // this wait would act on null.
        AppHost.runUntil(() -> activity.findViewById(R.id.button_onboarding_location_yes) != null);
        activity.findViewById(R.id.button_onboarding_location_yes).performClick();
        final TextView place = activity.findViewById(R.id.text_location_name);
        // The place name turns to Denver only after location and weather have both loaded, which
        // is what lets later steps find filled views.
        assertTrue(AppHost.runUntil(() -> place.getText().toString().equals("Denver")));
        return activity;
    }

    /**
     * The system's part when another activity, started for a result, ends: the app was stopped
     * meanwhile, gets the result and is restarted.
     */
    private static void returnFrom(Intent request, int resultCode) {
        // The activity is paused and stopped before the result arrives and restarted afterwards,
        // so the result handling runs in the same lifecycle state it would meet when a covering
        // activity finishes.
        app.pause().stop();
        shadowOf(app.get()).receiveResult(request, resultCode, null);
        app.restart().resume().postResume();
    }

    /**
     * A black image of the given size in the given format ("gif" or "jpg").
     */
    private static byte[] image(int width, int height, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB buffer has every pixel zero, hence black; the tests only use the
        // encoded image's width and height.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Taps a view as a finger does; it clicks only a view that takes clicks.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1), 50 ms apart, form a tap that goes through the touch path;
        // unlike performClick, which calls the listener directly, this does not click a view that
        // is disabled or not clickable.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static boolean shows(ImageView view, int width, int height) {
        Drawable d = view.getDrawable();
        // Compares aspect ratios by cross-multiplying, so any scaling of the drawable does not
        // matter and no division rounds: a 40x20 frame checked against 2:1 gives 40*1 == 20*2,
        // which is true.
        return d != null && d.getIntrinsicWidth() * height == d.getIntrinsicHeight() * width;
    }

    private static String frameTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd h:mm a", Locale.US);
        format.setTimeZone(AppHost.ZONE);
        // Dividing and then multiplying by 60000 drops seconds and milliseconds, so 125400 ms
        // becomes 120000 ms; the minute-level pattern in AppHost.ZONE then gives the text the time
        // label should show.
        return format.format(timeMillis / 60000 * 60000);
    }

    @Test
    public void radarShowsTheLatestImageLoopsChangesAndCloses() throws Exception {
        final MainActivity activity = startInDenver();
        // The two N0Z frames are ten and five minutes old, and the NCR frame shares the newer
        // time.
        final long older = System.currentTimeMillis() - 600000, newer = older + 300000;
        // Each frame has its own shape (1:2, 2:1 and 1:3), so shows can tell which one is drawn.
        RadarStub.addRadarImage("FTG", "N0Z", older, image(20, 40, "gif"));
        RadarStub.addRadarImage("FTG", "N0Z", newer, image(40, 20, "gif"));
        RadarStub.addRadarImage("FTG", "NCR", newer, image(20, 60, "gif"));
        final ImageView radar = activity.findViewById(R.id.image_radar_single);
        final TextView time = activity.findViewById(R.id.text_radar_time);
        final SeekBar seek = activity.findViewById(R.id.seek_radar);
        View header = activity.findViewById(R.id.layout_radar_header);

        header.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_radar).getVisibility());
        // The static view must show the newest N0Z frame, the 40x20 one, rather than the older
        // 20x40 one.
        assertTrue(AppHost.runUntil(() -> shows(radar, 2, 1)));

        activity.findViewById(R.id.button_radar_loop_animation).performClick();
        View play = activity.findViewById(R.id.button_radar_play_pause_animation);
        // Waits until the loop has loaded both frames and the seek bar rests on index 1, the newer
        // frame.
        assertTrue(AppHost.runUntil(() -> play.isEnabled() && seek.getProgress() == 1));
        // This click pauses the running loop: the label must stay on the newer frame and, after
        // waiting on a condition that never holds, the seek bar must still be at 1.
        play.performClick();
        assertEquals(frameTime(newer), time.getText().toString());
        AppHost.runUntil(() -> false, 25);
        assertEquals(1, seek.getProgress());
        play.performClick();
        // The second click resumes playback, and the loop then reaches frame 0, the older one.
        assertTrue(AppHost.runUntil(() -> time.getText().toString().equals(frameTime(older))));

        activity.findViewById(R.id.button_radar_static_image).performClick();
        Spinner choice = activity.findViewById(R.id.spinner_radar_type);
        // Position 2 must fall back to the unavailable drawable; position 1 must show the 20x60
        // frame, which is the only frame with a 1:3 shape.
        choice.setSelection(2);
        assertTrue(AppHost.runUntil(() -> radar.getDrawable() != null
                && shadowOf(radar.getDrawable()).getCreatedFromResId() == R.drawable.unavailable));
        choice.setSelection(1);
        assertTrue(AppHost.runUntil(() -> shows(radar, 1, 3)));

        // The header toggles the panel: this click closes it, the next reopens it, and back must
        // then close it again.
        header.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_radar).getVisibility());
        header.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_radar).getVisibility());
    }

    @Test
    public void theNearestRadarSiteComesFromTheListAndIsRememberedForThePoint() {
        // No activity is started; the lookup needs only the application context.
        Context context = RuntimeEnvironment.getApplication();
        // Four points far apart each map to a different station from the list.
        assertEquals("KFTG", RadarLoader.findClosestRadar(context, 39.74, -104.99, "").getStationId());
        assertEquals("KAMX", RadarLoader.findClosestRadar(context, 25.77, -80.19, "").getStationId());
        assertEquals("KBOX", RadarLoader.findClosestRadar(context, 42.36, -71.06, "").getStationId());
        assertEquals("KATX", RadarLoader.findClosestRadar(context, 47.61, -122.33, "").getStationId());

        // The first lookup stores its station under a key made of the point's coordinates followed
        // by "radar".
        assertEquals("KFTG", PreferenceManager.getDefaultSharedPreferences(context).getString("39.74,-104.99radar", ""));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("39.74,-104.99radar", "KPUX").commit();
        // A point that differs only after the second decimal must return the station written into
        // that key, not a fresh nearest search.
        assertEquals("KPUX", RadarLoader.findClosestRadar(context, 39.7412, -104.9899, "").getStationId());
    }

    @Test
    public void submittedWeatherIsPostedAndTheReportsNearbyShow() throws Exception {
        final MainActivity activity = startInDenver();
        // reports from two other users: Cloudy, as the user will report it, and Rainy
        for (String[] report : new String[][] {{"Cloudy", "ovc", "5"}, {"Rainy", "ra", "1"}}) {
            // Two reports from other installs, ten minutes old and near the device; install_id
            // repeats the condition name, so the two installs differ.
            ConditionsStub.addCondition(new JSONObject().put("latitude", "39.75").put("longitude", "-104.98")
                    .put("install_id", report[0]).put("device_id", "other").put("time_sent", "" + (System.currentTimeMillis() - 600000))
                    .put("condition_name", report[0]).put("feels_like", 30).put("feels_like_corrected_from", 35)
                    .put("icon", report[1]).put("submitted_weather_icon_state", Integer.parseInt(report[2])));
        }
        // The stub writes the user's post as record 3, after the two reports added above.
        File posted = new File(System.getProperty("com.welvanor.stubs.dataDir"), "api.skyreport.example/conditions/3.json");
        TextView condition = activity.findViewById(R.id.text_current_conditions);
        View go = activity.findViewById(R.id.button_go_submit);

        activity.findViewById(R.id.layout_submit_weather_header).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_submit_weather).getVisibility());
        assertEquals("Partly cloudy", condition.getText().toString());
        activity.findViewById(R.id.layout_submit_partly_cloudy).performClick();
        // Picking the condition already shown brings up the notice, and the go button must then
        // post nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty_conditions_notice).getVisibility());
        // A real tap is used so that a button that refuses clicks stays idle; the wait that
        // follows gives a late post time to appear.
        tap(go);
        AppHost.runUntil(() -> false, 10);
        assertFalse(posted.exists());

        activity.findViewById(R.id.layout_submit_rainy).performClick();
        assertEquals("Rainy", condition.getText().toString());
        // Windy is added on top of Cloudy rather than replacing it, so the condition text stays
        // Cloudy.
        activity.findViewById(R.id.layout_submit_cloudy).performClick();
        activity.findViewById(R.id.layout_submit_windy).performClick();
        assertEquals("Cloudy", condition.getText().toString());
        tap(go);
        TextView header = activity.findViewById(R.id.text_submit_weather_header);
        assertTrue(AppHost.runUntil(() -> header.getText().toString().equals("Thanks! The weather is now correct")));
        assertTrue(AppHost.runUntil(posted::exists));
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(posted.toPath()))).getJSONObject("fields");
        // The windy choice turns the cloudy icon into wind_ovc, and the icon state 5 matches the
        // other user's Cloudy report; the latitude sent is the device's.
        assertEquals("Cloudy wind_ovc 5 true 39.74", fields.getString("condition_name") + " " + fields.getString("icon") + " "
                + fields.getInt("submitted_weather_icon_state") + " " + fields.getBoolean("is_windy") + " " + fields.getString("latitude"));

        final TextView reports = activity.findViewById(R.id.text_all_clear_condition_info);
        // The summary of nearby reports must update after the post, and the row naming the
        // reports' source must show.
        assertTrue(AppHost.runUntil(() -> reports.getText().toString().startsWith("3 users nearby reported Cloudy.")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_condition_source).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
    public void picturesNearbyShowFullScreenAndATakenPictureIsPreviewedAndUploadedResized() throws Exception {
        final MainActivity activity = startInDenver();
        // 21 pictures are stored, one more than the list then holds.
        for (int i = 0; i < 21; i++) {
            CloudPictureStub.addPicture(image(30, 20, "jpg"), "clouds " + i, 39.7, -105.0, "other", "other");
        }
        final RecyclerView list = activity.findViewById(R.id.recycler_cloud_pictures);

        activity.findViewById(R.id.image_open_cloud_pictures).performClick();
        // The adapter stops at 20 of the 21 pictures; a visible child is also needed before one
        // can be clicked.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cloud_picture_subscribe).getVisibility());

        list.getChildAt(0).findViewById(R.id.image_cloud_picture_small).performClick();
        // Robolectric records the started activity without opening it, so the test builds the
        // full-screen activity from the same intent.
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        FullScreenImageActivity screen = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        final ImageView large = screen.findViewById(R.id.image_large_picture);
        assertTrue(AppHost.runUntil(() -> large.getDrawable() != null));
        large.performClick();
        // The result the full-screen screen set on its click is handed back through the system's
        // path.
        returnFrom(full, shadowOf(screen).getResultCode());

        // A camera activity registered for ACTION_IMAGE_CAPTURE with the default category gives
        // the capture intent something to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        activity.findViewById(R.id.button_take_cloud_picture).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera writes where the app's file provider maps the URI ("files" is the files folder)
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path starts with "/files/", and stripping that prefix gives the file's path
        // inside the app's files folder, where the 2400x1800 photo is written.
        Files.write(new File(activity.getFilesDir(), output.getPath().substring("/files/".length())).toPath(), image(2400, 1800, "jpg"));
        returnFrom(capture, Activity.RESULT_OK);
        // The preview panel opens only after the capture result has been handled.
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.layout_picture_submit).getVisibility() == View.VISIBLE));
        // the photo, wider than tall, in place of the square placeholder
        final ImageView preview = activity.findViewById(R.id.image_cloud_picture_preview);
        assertTrue(AppHost.runUntil(() -> preview.getDrawable().getIntrinsicWidth() > preview.getDrawable().getIntrinsicHeight()));

        activity.findViewById(R.id.button_send_cloud_picture).performClick();
        // Sending with no tags only shows this toast, and nothing is uploaded.
        assertEquals("Please enter some tags, thanks!\n\n(ex. clouds, sun, trees)", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_cloud_picture_tags)).setText("my sky");
        activity.findViewById(R.id.button_send_cloud_picture).performClick();
        // The upload must appear as list item 0 carrying the entered tags.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.text_cloud_picture_tags)).getText().toString().equals("my sky")));
        assertEquals("Successfully uploaded image for review!", ShadowToast.getTextOfLatestToast());
        File pictures = new File(System.getProperty("com.welvanor.stubs.dataDir"), "pictures");
        // The stub keeps the upload as record 22, after the 21 pictures added earlier, and names
        // its stored image in image_file.
        String stored = new JSONObject(new String(Files.readAllBytes(new File(pictures, "22.json").toPath()))).getJSONObject("fields").getString("image_file");
        BufferedImage uploaded = ImageIO.read(new File(pictures, "media/" + stored));
        // The 2400x1800 photo must arrive as 1600x1200, which keeps its 4:3 shape.
        assertEquals("1600x1200", uploaded.getWidth() + "x" + uploaded.getHeight());
    }
}

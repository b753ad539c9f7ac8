/*
 * Checks the app's resources by inflating each listed screen layout, applying each widget layout
 * as RemoteViews and building each listed activity. Every inflation uses a single context wrapped
 * in AppTheme, so theme attributes in the layouts resolve. One test goes further: it lays out part
 * of fragment_main at an 800 px width to check where the alert banner sits, and it reads the
 * defaults that the layouts alone provide.
 */
package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.welvanor.android.activity.DailyWeatherWidgetConfigurationActivity;
import com.welvanor.android.activity.FullScreenImageActivity;
import com.welvanor.android.activity.SevereAlertActivity;
import com.welvanor.android.activity.WeatherWidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Inflates every layout the code names and opens every activity, so a missing resource, a bad
 * attribute or an unknown view class fails here and not when a screen first opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Screen and list-item layouts; a layout left out of this array is never inflated here.
     */
    private static final int[] LAYOUTS = {
            R.layout.activity_main, R.layout.fragment_main, R.layout.hourly_item, R.layout.cloud_picture_item,
            R.layout.activity_next_three_days, R.layout.daily_item, R.layout.activity_severe_alert,
            R.layout.activity_full_screen_image, R.layout.activity_weather_widget_configuration,
            R.layout.activity_daily_weather_widget_configuration, R.layout.widget_location_item,
            R.layout.spinner_item};

    /**
     * Widget layouts, which are only ever shown through RemoteViews, so they are applied that way
     * instead of being inflated directly.
     */
    private static final int[] WIDGETS = {
            R.layout.widget_layout, R.layout.widget_layout_4_cols, R.layout.widget_layout_5_cols,
            R.layout.widget_layout_2_rows, R.layout.widget_layout_4_cols_2_rows,
            R.layout.widget_layout_5_cols_2_rows, R.layout.widget_layout_3_rows,
            R.layout.widget_layout_4_cols_3_rows, R.layout.widget_layout_5_cols_3_rows,
            R.layout.widget_layout_4_rows, R.layout.widget_layout_4_cols_4_rows,
            R.layout.widget_layout_5_cols_4_rows, R.layout.widget_daily_layout,
            R.layout.widget_daily_layout_4_cols, R.layout.widget_daily_layout_5_cols,
            R.layout.widget_daily_layout_2_rows, R.layout.widget_daily_layout_4_cols_2_rows,
            R.layout.widget_daily_layout_5_cols_2_rows};

    /**
     * Wraps the application in AppTheme so that theme attributes in the layouts resolve during
     * inflation.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyScreenLayoutInflates() {
        for (int layout : LAYOUTS) {
            // Passing a parent with attachToRoot false lets layout params be built from the
            // FrameLayout without adding the view to it.
            View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
            // The layout's entry name is the failure message, so a failure names the layout.
            assertNotNull(context.getResources().getResourceEntryName(layout), view);
        }
    }

    @Test
    public void theAlertBannerSitsBelowTheConditionsAndTheRowsShowWhatTheCodeLeavesThere() {
        View main = LayoutInflater.from(context).inflate(R.layout.fragment_main, new FrameLayout(context), false);
        View banner = main.findViewById(R.id.layout_severe_notice);
        // The banner is made visible so that it takes up space when laid out.
        banner.setVisibility(View.VISIBLE);
        ((TextView) main.findViewById(R.id.text_current_temp)).setText("47°");
        ((TextView) main.findViewById(R.id.text_current_conditions)).setText("Rain");
        ((TextView) main.findViewById(R.id.text_current_conditions_time)).setText("2:42 am MST");
        View top = main.findViewById(R.id.layout_temp_top);
        // Measures at exactly 800 px wide with unbounded height, then lays out, so positions are
        // computed without a window.
        top.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
        // The time text's parent is the row whose bottom the banner must not overlap.
        View timeRow = (View) main.findViewById(R.id.text_current_conditions_time).getParent();
        assertTrue(banner.getTop() + " under " + timeRow.getBottom(), banner.getTop() >= timeRow.getBottom());
        // no code sets the submitted reports row's label
        assertEquals("Reported by users nearby", ((TextView) main.findViewById(R.id.text_condition_source)).getText().toString());
        // a rain forecast sets no image of its own: its drops fall from the default cloud
        int[][] conditionImages = {{R.layout.daily_item, R.id.image_day_icon}, {R.layout.hourly_item, R.id.image_hourly_condition}};
        for (int[] row : conditionImages) {
            View item = LayoutInflater.from(context).inflate(row[0], new FrameLayout(context), false);
            // Both rows must start with cloud3 straight from their layouts.
            assertEquals(R.drawable.cloud3, shadowOf(((ImageView) item.findViewById(row[1])).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void everyActivityOpens() {
        Class<?>[] activities = {MainActivity.class, SevereAlertActivity.class, FullScreenImageActivity.class,
                WeatherWidgetConfigurationActivity.class, DailyWeatherWidgetConfigurationActivity.class};
        // With frames paused, the animations started by the activities never run a frame, so setup
        // returns.
        ShadowChoreographer.setPaused(true); // the weather animations never end
        for (Class<?> activity : activities) {
            // setup drives each activity through create, start and resume until it is visible, so
            // a resource failure anywhere in that path fails here.
            Activity opened = Robolectric.buildActivity(activity.asSubclass(Activity.class)).setup().get();
            // The class name is the failure message, and the content frame proves a window was
            // built.
            assertNotNull(activity.getSimpleName(), opened.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Test
    public void everyWidgetLayoutAppliesAsRemoteViews() {
        for (int layout : WIDGETS) {
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            // Both texts are set on every layout, and each layout should hold one of the two ids;
            // the check below tries the hourly id first and then the daily one.
            views.setTextViewText(R.id.text_widget_weather_hour_1, "1pm");
            views.setTextViewText(R.id.text_widget_daily_weather_day_1, "Today");
            View root = views.apply(context, new FrameLayout(context));
            assertNotNull(root.findViewById(R.id.widget_main_layout));
            TextView first = root.findViewById(R.id.text_widget_weather_hour_1);
            if (first == null) {
                first = root.findViewById(R.id.text_widget_daily_weather_day_1);
            }
            // The text must have passed through apply, which shows that the id in the layout is a
            // TextView.
            assertTrue(context.getResources().getResourceEntryName(layout),
                    first.getText().toString().matches("1pm|Today"));
        }
    }
}

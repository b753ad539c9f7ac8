package com.welvanor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

    private static final int[] LAYOUTS = {
            R.layout.activity_main, R.layout.fragment_main, R.layout.hourly_item, R.layout.cloud_picture_item,
            R.layout.activity_next_three_days, R.layout.daily_item, R.layout.activity_severe_alert,
            R.layout.activity_full_screen_image, R.layout.activity_weather_widget_configuration,
            R.layout.activity_daily_weather_widget_configuration, R.layout.widget_location_item,
            R.layout.spinner_item};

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

    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyScreenLayoutInflates() {
        for (int layout : LAYOUTS) {
            View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
            assertNotNull(context.getResources().getResourceEntryName(layout), view);
        }
    }

    @Test
    public void everyActivityOpens() {
        Class<?>[] activities = {MainActivity.class, SevereAlertActivity.class, FullScreenImageActivity.class,
                WeatherWidgetConfigurationActivity.class, DailyWeatherWidgetConfigurationActivity.class};
        ShadowChoreographer.setPaused(true); // the weather animations never end
        for (Class<?> activity : activities) {
            Activity opened = Robolectric.buildActivity(activity.asSubclass(Activity.class)).setup().get();
            assertNotNull(activity.getSimpleName(), opened.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Test
    public void everyWidgetLayoutAppliesAsRemoteViews() {
        for (int layout : WIDGETS) {
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            views.setTextViewText(R.id.text_widget_weather_hour_1, "1pm");
            views.setTextViewText(R.id.text_widget_daily_weather_day_1, "Today");
            View root = views.apply(context, new FrameLayout(context));
            assertNotNull(root.findViewById(R.id.widget_main_layout));
            TextView first = root.findViewById(R.id.text_widget_weather_hour_1);
            if (first == null) {
                first = root.findViewById(R.id.text_widget_daily_weather_day_1);
            }
            assertTrue(context.getResources().getResourceEntryName(layout),
                    first.getText().toString().matches("1pm|Today"));
        }
    }
}

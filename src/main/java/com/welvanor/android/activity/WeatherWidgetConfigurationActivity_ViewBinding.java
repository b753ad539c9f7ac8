/*
 * Wires the activity's view fields to views from its layout. The constructor looks up each id
 * under a root view and assigns the matching field; a missing view or one of the wrong type makes
 * findRequiredViewAsType throw. unbind nulls every field and may run only once, because it clears
 * its target first.
 */
package com.welvanor.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;

public class WeatherWidgetConfigurationActivity_ViewBinding implements Unbinder {
  private WeatherWidgetConfigurationActivity target;

  @UiThread
  public WeatherWidgetConfigurationActivity_ViewBinding(
      WeatherWidgetConfigurationActivity target) {
    // Uses the window's decor view as the root, so any id in the content view resolves. This works
    // only after setContentView, which the activity calls before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherWidgetConfigurationActivity_ViewBinding(WeatherWidgetConfigurationActivity target,
      View source) {
    this.target = target;

    target.layoutWidgetConfigContainer = Utils.findRequiredViewAsType(source, R.id.layout_widget_config_container, "field 'layoutWidgetConfigContainer'", LinearLayout.class);
    target.recyclerLocations = Utils.findRequiredViewAsType(source, R.id.recycler_widget_config_locations, "field 'recyclerLocations'", RecyclerView.class);
    target.buttonWidgetCurrentLocation = Utils.findRequiredViewAsType(source, R.id.button_widget_config_current_location, "field 'buttonWidgetCurrentLocation'", TextView.class);
    target.textTooManyWidgets = Utils.findRequiredViewAsType(source, R.id.text_too_many_widgets, "field 'textTooManyWidgets'", TextView.class);
    target.textWidgetDescription = Utils.findRequiredViewAsType(source, R.id.text_widget_config_description, "field 'textWidgetDescription'", TextView.class);
    target.textOpenAppFirst = Utils.findRequiredViewAsType(source, R.id.textOpenAppFirst, "field 'textOpenAppFirst'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherWidgetConfigurationActivity target = this.target;
    // A second call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutWidgetConfigContainer = null;
    target.recyclerLocations = null;
    target.buttonWidgetCurrentLocation = null;
    target.textTooManyWidgets = null;
    target.textWidgetDescription = null;
    target.textOpenAppFirst = null;
  }
}

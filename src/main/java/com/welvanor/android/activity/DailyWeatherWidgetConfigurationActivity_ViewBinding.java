/*
 * Connects the six annotated view fields of the widget configuration activity to the views with
 * matching ids, and clears those fields again on unbind. The one-argument constructor searches the
 * activity's whole window, while the two-argument form searches any given root view.
 */
package com.welvanor.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;

public class DailyWeatherWidgetConfigurationActivity_ViewBinding implements Unbinder {
  private DailyWeatherWidgetConfigurationActivity target;

  public DailyWeatherWidgetConfigurationActivity_ViewBinding(
      DailyWeatherWidgetConfigurationActivity target) {
    // The decor view is the root of the activity's window, so the ids can be anywhere in the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public DailyWeatherWidgetConfigurationActivity_ViewBinding(
      DailyWeatherWidgetConfigurationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // field name is used only in that error message.
    target.layoutWidgetConfigContainer = Utils.findRequiredViewAsType(source, R.id.layout_widget_config_container, "field 'layoutWidgetConfigContainer'", LinearLayout.class);
    target.recyclerLocations = Utils.findRequiredViewAsType(source, R.id.recycler_widget_config_locations, "field 'recyclerLocations'", RecyclerView.class);
    target.buttonWidgetCurrentLocation = Utils.findRequiredViewAsType(source, R.id.button_widget_config_current_location, "field 'buttonWidgetCurrentLocation'", TextView.class);
    target.textTooManyWidgets = Utils.findRequiredViewAsType(source, R.id.text_too_many_widgets, "field 'textTooManyWidgets'", TextView.class);
    target.textWidgetDescription = Utils.findRequiredViewAsType(source, R.id.text_widget_config_description, "field 'textWidgetDescription'", TextView.class);
    target.textOpenAppFirst = Utils.findRequiredViewAsType(source, R.id.textOpenAppFirst, "field 'textOpenAppFirst'", TextView.class);
  }

  @Override
  public void unbind() {
    DailyWeatherWidgetConfigurationActivity target = this.target;
    // A second unbind fails here, because the target reference is cleared before the fields are.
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

/*
 * Binds the views of a DailyForecastFragment layout to the fragment's fields, and clears them
 * again later. The constructor looks up each field by id under source and checks its class,
 * failing if a view is missing or has the wrong type. unbind() nulls the same fields and works
 * only once per binding object.
 */
package com.welvanor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;

public class DailyForecastFragment_ViewBinding implements Unbinder {
  private DailyForecastFragment target;

  /**
   * findRequiredViewAsType throws if the id is not found under source or the view is not of the
   * given class. The quoted string names the field in that error message.
   */
  public DailyForecastFragment_ViewBinding(DailyForecastFragment target, View source) {
    this.target = target;

    target.layoutThreeDaysContainer = Utils.findRequiredViewAsType(source, R.id.layout_three_days_container, "field 'layoutThreeDaysContainer'", LinearLayout.class);
    target.layoutContentContainer = Utils.findRequiredViewAsType(source, R.id.layout_3days_content_container, "field 'layoutContentContainer'", LinearLayout.class);
    target.buttonBackToOverview = Utils.findRequiredViewAsType(source, R.id.button_3days_back_to_overview, "field 'buttonBackToOverview'", Button.class);
    target.layout3DaysTopNav = Utils.findRequiredViewAsType(source, R.id.layout_3days_top_nav, "field 'layout3DaysTopNav'", RelativeLayout.class);
    target.recyclerDaily = Utils.findRequiredViewAsType(source, R.id.recycler_daily, "field 'recyclerDaily'", RecyclerView.class);
    target.layout3daysButtons = Utils.findRequiredViewAsType(source, R.id.layout_3days_buttons, "field 'layout3daysButtons'", LinearLayout.class);
    target.textThreeDaysTitle = Utils.findRequiredViewAsType(source, R.id.text_3days_title, "field 'textThreeDaysTitle'", TextView.class);
    target.layout3DaysSubscribe = Utils.findRequiredViewAsType(source, R.id.layout_3days_subscribe, "field 'layout3DaysSubscribe'", RelativeLayout.class);
    target.text3DaysSubscribe = Utils.findRequiredViewAsType(source, R.id.text_3days_subscribe, "field 'text3DaysSubscribe'", TextView.class);
    target.image3DaysCloseSubscribeNotice = Utils.findRequiredViewAsType(source, R.id.image_3days_subscribe_close, "field 'image3DaysCloseSubscribeNotice'", ImageView.class);
  }

  @Override
  public void unbind() {
    DailyForecastFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind() fails fast, even if
    // clearing the fields is interrupted.
    this.target = null;

    // Nulls the same ten fields the constructor binds, so any field added there must also be
    // cleared here.
    target.layoutThreeDaysContainer = null;
    target.layoutContentContainer = null;
    target.buttonBackToOverview = null;
    target.layout3DaysTopNav = null;
    target.recyclerDaily = null;
    target.layout3daysButtons = null;
    target.textThreeDaysTitle = null;
    target.layout3DaysSubscribe = null;
    target.text3DaysSubscribe = null;
    target.image3DaysCloseSubscribeNotice = null;
  }
}

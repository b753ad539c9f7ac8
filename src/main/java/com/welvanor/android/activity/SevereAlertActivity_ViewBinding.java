/*
 * Connects each view field of SevereAlertActivity to its view by id, and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the root, and the
 * two-argument one searches each id under the given source. unbind drops the target first, so it
 * can run once per binding.
 */
package com.welvanor.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;

public class SevereAlertActivity_ViewBinding implements Unbinder {
  private SevereAlertActivity target;

  public SevereAlertActivity_ViewBinding(SevereAlertActivity target) {
    // The decor view is the root of the whole window, so every id set by setContentView is found
    // beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public SevereAlertActivity_ViewBinding(SevereAlertActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, and the
    // quoted field text is used to name the field in that error.
    target.layoutSevereBackground = Utils.findRequiredViewAsType(source, R.id.layout_severe_background, "field 'layoutSevereBackground'", LinearLayout.class);
    target.textSevereAreasDescription = Utils.findRequiredViewAsType(source, R.id.text_severe_areas_description, "field 'textSevereAreasDescription'", TextView.class);
    target.textSevereDescription = Utils.findRequiredViewAsType(source, R.id.text_severe_description, "field 'textSevereDescription'", TextView.class);
    target.textSevereEffectiveEnds = Utils.findRequiredViewAsType(source, R.id.text_severe_effective_ends, "field 'textSevereEffectiveEnds'", TextView.class);
    target.textSevereEvent = Utils.findRequiredViewAsType(source, R.id.text_severe_event, "field 'textSevereEvent'", TextView.class);
    target.textSevereSent = Utils.findRequiredViewAsType(source, R.id.text_severe_sent, "field 'textSevereSent'", TextView.class);
    target.textSevereInstruction = Utils.findRequiredViewAsType(source, R.id.text_severe_instruction, "field 'textSevereInstruction'", TextView.class);
    target.buttonSevereOk = Utils.findRequiredViewAsType(source, R.id.button_severe_ok, "field 'buttonSevereOk'", Button.class);
    target.imageCloseAlert = Utils.findRequiredViewAsType(source, R.id.image_close_alert, "field 'imageCloseAlert'", ImageView.class);
    target.imagePagingLeft = Utils.findRequiredViewAsType(source, R.id.image_paging_left, "field 'imagePagingLeft'", ImageButton.class);
    target.imagePagingRight = Utils.findRequiredViewAsType(source, R.id.image_paging_right, "field 'imagePagingRight'", ImageButton.class);
    target.textAlertPagingHeader = Utils.findRequiredViewAsType(source, R.id.text_alert_paging_header, "field 'textAlertPagingHeader'", TextView.class);
    target.layoutPagingButtonsSevere = Utils.findRequiredViewAsType(source, R.id.layout_paging_buttons_severe, "field 'layoutPagingButtonsSevere'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SevereAlertActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views held by the activity; any use of these fields after
    // unbind will find null.
    target.layoutSevereBackground = null;
    target.textSevereAreasDescription = null;
    target.textSevereDescription = null;
    target.textSevereEffectiveEnds = null;
    target.textSevereEvent = null;
    target.textSevereSent = null;
    target.textSevereInstruction = null;
    target.buttonSevereOk = null;
    target.imageCloseAlert = null;
    target.imagePagingLeft = null;
    target.imagePagingRight = null;
    target.textAlertPagingHeader = null;
    target.layoutPagingButtonsSevere = null;
  }
}

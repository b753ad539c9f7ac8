/*
 * Connects the image field of the full-screen image activity to the view with its id, searching
 * the window's decor view by default. unbind clears that field and throws if called a second time.
 */
package com.welvanor.android.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;

public class FullScreenImageActivity_ViewBinding implements Unbinder {
  private FullScreenImageActivity target;

  public FullScreenImageActivity_ViewBinding(FullScreenImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullScreenImageActivity_ViewBinding(FullScreenImageActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView.
    target.imageLargePicture = Utils.findRequiredViewAsType(source, R.id.image_large_picture, "field 'imageLargePicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullScreenImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLargePicture = null;
  }
}

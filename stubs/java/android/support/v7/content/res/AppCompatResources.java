/* Stand-in for the old support library's AppCompatResources that Glide 4.9.0 calls: AndroidX's, as the build's Jetifier would map it. */
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }
}

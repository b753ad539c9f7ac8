/* Stand-in for the old support library's ContextThemeWrapper that Glide 4.9.0 calls: AndroidX's, as the build's Jetifier would map it. */
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends androidx.appcompat.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

package com.welvanor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as its user starts it, with Robolectric as the host. Run
 * with `mvn -q test -Dtest=StartApp`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers must be up before launch, as the app fetches at start.
        AppHost.startServersWithWeather();
        // the first start, and the user's choice: use my location
        final MainActivity activity = AppHost.launchWithMyLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        final TextView temp = activity.findViewById(R.id.text_current_temp);
        AppHost.runUntil(() -> temp.isShown() && temp.getText().length() > 0);
        // The name no longer reads "Locations" once the place has loaded.
        AppHost.runUntil(() -> false == ((TextView) activity.findViewById(R.id.text_location_name)).getText().toString().equals("Locations"));
        AppHost.runUntil(() -> false, 30); // the screen fades in

        for (int id : new int[] {R.id.text_location_name, R.id.text_current_temp, R.id.text_current_conditions, R.id.text_current_conditions_time}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        View window = activity.getWindow().getDecorView();
        // Sized by the qualifiers: 400 dp wide at xhdpi's 2x is 800 px.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality value is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}

/*
 * Shows one image full screen, named by the "imageFile" extra and loaded from a remote media path
 * with Glide. The image's transition name is set to the file name so a shared-element transition
 * can run. Tapping the image goes back, and pausing the screen for any reason finishes it with the
 * reverse transition.
 */
package com.welvanor.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.R;
import com.bumptech.glide.Glide;

public class FullScreenImageActivity extends AppCompatActivity {

    @BindView(R.id.image_large_picture) ImageView imageLargePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        ButterKnife.bind(this);

        hideActionBar();
        loadImage();

    }

    @Override
    protected void onPause() {
        // Any pause, not only back, closes the screen this way. The result is always RESULT_OK,
        // with no data.
        supportFinishAfterTransition();
        setResult(RESULT_OK);
        super.onPause();
    }

    private void loadImage() {
        Intent intent = getIntent();
        // Without the extra, nothing is loaded and the image has no click listener, so only system
        // back leaves the screen.
        if (intent.hasExtra("imageFile")) {
            String imageFile = intent.getStringExtra("imageFile");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The calling screen must give its shared view this same file name for the
                // transition to match. Transition names exist only from API 21.
                imageLargePicture.setTransitionName(imageFile);
            }
            Glide.with(getApplicationContext())
                    .load("https://api.forecast-app.example/media/" + imageFile)
                    .into(imageLargePicture);

            imageLargePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }

    private void hideActionBar() {

        try {
            // getSupportActionBar returns null when the theme has no action bar. The resulting
            // NullPointerException is caught and printed.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

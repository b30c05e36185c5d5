/*
 * Activity that shows a single manual image, loaded from a URL passed in the launching intent, in
 * a zoomable PhotoView.
 */
package com.jaldelia.app.manual;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.jaldelia.app.GlideApp;
import com.jaldelia.app.R;

public class ManualImageActivity extends AppCompatActivity {
    /**
     * Intent extra key the caller must use for the image URL.
     */
    public static String BUNDLE_IMAGE_URL = "image_url";
    private PhotoView mPhoto;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_image);

        Bundle extras = getIntent().getExtras();
        // With no extras, mUrl stays null and that null is what gets handed to Glide.
        if (extras != null) {
            mUrl = extras.getString(BUNDLE_IMAGE_URL);
        }

        // Get the photo view
        mPhoto = findViewById(R.id.iv_photo);

        if (mPhoto != null) {
            // Glide loads the URL asynchronously and binds the result to this activity's
            // lifecycle.
            GlideApp.with(this).load(mUrl).into(mPhoto);
        }
    }
}

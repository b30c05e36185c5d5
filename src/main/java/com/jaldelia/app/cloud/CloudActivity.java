package com.jaldelia.app.cloud;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldelia.app.CloudFragment;
import com.jaldelia.app.R;

/**
 * Hosts a CloudFragment in R.id.container and hands back presses to it before closing.
 */
public class CloudActivity extends AppCompatActivity {
    private CloudFragment fr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        Bundle arguments = new Bundle();
        fr= CloudFragment.Companion.newInstance(arguments);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
        } else {
            fr = (CloudFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        if (fr != null) {
            // A true result keeps the activity open; false finishes it.
            if (fr.canGoBack()) {
                return;
            }
            this.finish();
        }
    }
}

/*
 * Shows one CloudFragment in the activity_forum layout and asks it whether to consume back
 * presses.
 */
package com.jaldelia.app.cloud;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldelia.app.CloudFragment;
import com.jaldelia.app.R;

public class CloudActivity extends AppCompatActivity {
    private CloudFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        Bundle arguments = new Bundle();
        fragment = CloudFragment.Companion.newInstance(arguments);
        // Commits the fresh fragment only on first creation; after recreation the restored
        // fragment replaces the reference, so back presses reach the one on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            fragment = (CloudFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // A true result consumes the press; otherwise the activity finishes.
            if (fragment.canGoBack()) {
                return;
            }
            this.finish();
        }
    }
}

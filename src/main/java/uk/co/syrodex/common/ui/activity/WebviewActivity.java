package uk.co.syrodex.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import uk.co.syrodex.common.ui.R;

/**
 * Shows a WebviewFragment, passing it the content string and URL from its launch intent, and can
 * lock the screen orientation given in the intent. Subclasses can swap the layout through
 * getLayout, but it still needs the activity_webview_content container that the fragment is added
 * to.
 */
public class WebviewActivity extends BaseActivity {

    public static final String BUNDLE_SCREEN_ORIENTATION = "screen_orientation";
    public static final String BUNDLE_WEBVIEW_CONTENT = "webview_content";
    public static final String BUNDLE_WEBVIEW_URL = "webview_url";
    private int screenOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        Intent intent = getIntent();

        // With a null intent, no orientation is set and no fragment is added.
        if (intent != null) {
            // Integer.MIN_VALUE marks an absent extra, so callers pass an ActivityInfo orientation
            // constant to lock the screen; without it, the activity follows the device.
            screenOrientation = intent.getIntExtra(BUNDLE_SCREEN_ORIENTATION, Integer.MIN_VALUE);

            if (screenOrientation != Integer.MIN_VALUE){
                setRequestedOrientation(screenOrientation);
            }

            // Either value is null when the intent lacks that extra; the fragment receives them
            // under the same keys.
            Bundle webviewArgs = new Bundle();
            webviewArgs.putString(BUNDLE_WEBVIEW_CONTENT, intent.getStringExtra(BUNDLE_WEBVIEW_CONTENT));
            webviewArgs.putString(BUNDLE_WEBVIEW_URL, intent.getStringExtra(BUNDLE_WEBVIEW_URL));

            // After a recreation the fragment manager restores the fragment added before.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.activity_webview_content, WebviewFragment.newInstance(webviewArgs), WebviewFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    protected int getLayout() {
        return R.layout.activity_webview;
    }
}

/*
 * A base activity offering a shared progress overlay, a resumed flag and screen orientation
 * helpers. The progress view is looked up by id in onPostCreate, and each progress method does
 * nothing when the layout lacks that id. Orientation queries read boolean resources, and
 * requestScreenOrientation asks for a fixed orientation only when the current one differs.
 */
package uk.co.syrodex.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.screen.ScreenOrientation;

public class BaseActivity extends AppCompatActivity {

     protected View progress;
     /**
      * True between onResume and onPause; BaseFragment.isActivityResumed reads it.
      */
     protected boolean resumed = false;

     @Override
     protected void onPostCreate(Bundle savedInstanceState) {
          super.onPostCreate(savedInstanceState);

          // Runs after onCreate, so a layout set there is already in place.
          progress = findViewById(R.id.progress);
     }

     @Override
     protected void onPause() {
          super.onPause();

          resumed = false;
     }

     @Override
     protected void onResume() {
          super.onResume();

          resumed = true;
     }

     public boolean isActivityResumed() {
          return resumed;
     }

     public void showProgress() {
          if (progress != null) {
               progress.setVisibility(View.VISIBLE);
          }
     }

     public void showProgress(int textResourceId) {
          if (progress != null) {
               // Assumes the progress view contains a progress_text view; if it does not,
               // findViewById returns null and setText throws.
               TextView progressText = progress.findViewById(R.id.progress_text);
               progressText.setText(textResourceId);

               showProgress();
          }
     }

     public void showProgress(String message) {
          if (progress != null) {
               TextView progressText = progress.findViewById(R.id.progress_text);
               progressText.setText(message);

               showProgress();
          }
     }

     public void hideProgress() {
          if (progress != null) {
               progress.setVisibility(View.GONE);
          }
     }

     /**
      * Checks portrait first, then landscape, then square, so the first true resource wins; if
      * none is true, this returns null.
      */
     public ScreenOrientation getScreenOrientation() {
          if (isPortrait()) {
               return ScreenOrientation.PORTRAIT;

          } else if (isLandscape()) {
               return ScreenOrientation.LANDSCAPE;

          } else if (isSquare()) {
               return ScreenOrientation.SQUARE;
          }

          return null;
     }

     public boolean isLandscape() {
          return getResources().getBoolean(R.bool._isLandscape);
     }

     public boolean isLandscapeOrSquare() {
          return isLandscape() || getResources().getBoolean(R.bool._isSquare);
     }

     public boolean isPortrait() {
          return getResources().getBoolean(R.bool._isPortrait);
     }

     public boolean isPortraitOrSquare() {
          return isPortrait() || getResources().getBoolean(R.bool._isSquare);
     }

     public boolean isSquare() {
          return getResources().getBoolean(R.bool._isSquare);
     }

     public void requestScreenOrientation(ScreenOrientation screenOrientation) {
          // A null request is ignored.
          if (screenOrientation == null) {
               return;
          }

          // Example: on a landscape screen, requesting LANDSCAPE does nothing, while requesting
          // PORTRAIT locks the activity to portrait.
          if (!isScreenOrientationActive(screenOrientation)) {
               // SQUARE has no case, so requesting it never changes the orientation.
               switch (screenOrientation) {
                    case PORTRAIT:
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                         break;

                    case LANDSCAPE:
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                         break;
               }
          }
     }

     public boolean isScreenOrientationActive(ScreenOrientation screenOrientation) {
          // Compares by enum identity; a null result from getScreenOrientation matches no real
          // orientation.
          return screenOrientation == getScreenOrientation();
     }

     public boolean isTablet() {
          return getResources().getBoolean(R.bool._isTablet);
     }
}

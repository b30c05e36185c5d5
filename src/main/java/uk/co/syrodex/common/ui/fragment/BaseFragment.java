/*
 * A fragment base that forwards progress overlay calls and the resumed query to its host activity
 * when that host is a BaseActivity.
 */
package uk.co.syrodex.common.ui.fragment;

import androidx.fragment.app.Fragment;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.activity.BaseActivity;

public class BaseFragment extends Fragment {

     public void showProgress() {
          // When the fragment is detached or hosted by another activity type, the call does
          // nothing.
          if (getActivity() != null && getActivity() instanceof BaseActivity) {
               ((BaseActivity) getActivity()).showProgress();
          }
     }

     public void showProgress(int textResourceId) {
          if (getActivity() != null && getActivity() instanceof BaseActivity) {
               ((BaseActivity) getActivity()).showProgress(textResourceId);
          }
     }

     public void showProgress(String message) {
          if (getActivity() != null && getActivity() instanceof BaseActivity) {
               ((BaseActivity) getActivity()).showProgress(message);
          }
     }

     public void hideProgress() {
          if (getActivity() != null && getActivity() instanceof BaseActivity) {
               ((BaseActivity) getActivity()).hideProgress();
          }
     }

     public boolean isTablet() {
          // Reads the same resource as BaseActivity.isTablet; getResources needs the fragment to
          // be attached.
          return getResources().getBoolean(R.bool._isTablet);
     }

     public boolean isActivityResumed() {
          // Unlike the progress methods, this throws when the host is not a BaseActivity, and also
          // when the fragment is detached, since instanceof is false for null.
          if (getActivity() instanceof BaseActivity) {
               return ((BaseActivity) getActivity()).isActivityResumed();

          } else {
               throw new IllegalStateException("Parent activity is not instance of " + BaseActivity.class.getSimpleName());
          }
     }
}

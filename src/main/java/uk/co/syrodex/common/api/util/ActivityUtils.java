/*
 * Shows an error dialog for a failed API call, titled with a fixed string resource and worded with
 * the response's own error message when it has one, or a generic message resource when that
 * message is null.
 */
package uk.co.syrodex.common.api.util;

import android.content.Context;
import android.content.DialogInterface;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.R;
import uk.co.syrodex.common.util.DialogUtils;

public class ActivityUtils {

     public static void showApiCallErrorDialog(Context context, ApiResponse<?> apiResponse) {
          // Passes a null click listener, so DialogUtils receives no click handler.
          showApiCallErrorDialog(context, apiResponse, null);
     }

     public static void showApiCallErrorDialog(Context context, ApiResponse<?> apiResponse, DialogInterface.OnClickListener onClickListener) {
          DialogUtils.showDialog(context,
                  R.string.api_error_title,
                  apiResponse.getErrorMessage() != null ? apiResponse.getErrorMessage() : context.getString(R.string.api_error_message),
                  onClickListener);
     }
}

/*
 * Callback that receives the ApiResponse of a finished API call, typed by the response data T.
 */
package uk.co.syrodex.common.api;

public interface ApiCallFinishedListener<T> {

	public void onCallFinished(ApiResponse<T> response);
}

package uk.co.syrodex.common.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syrodex.common.util.FileCacheUtils;

/**
 * Helper class for processing API calls
 */
public class ApiCallHelper<T> {

	/**
	 * Each call overwrites apiResponse and responseJson, and parameters and headers persist
	 * between calls, so one instance serves one call at a time and reuse resends earlier
	 * parameters.
	 */
	private static final String TAG = ApiCallHelper.class.getSimpleName();

	protected String baseUrl;
	protected boolean useCache = false;
	protected String cacheFileName = null;
	protected Context context;

	// Cache usage policies.
	public enum CacheUsePolicy {

		DISABLED,
		READ,
		WRITE,
		READ_WRITE,
		READ_ONLY_NO_LIVE_DATA

	}

	// HTTP methods.
	public enum HTTPMethod {

		GET,
		POST,
		PUT,
		PATCH,
		DELETE
	}

	protected Map<String, String> requestHeaders = new HashMap<>();
	protected Map<String, Object> httpGetParams = new HashMap<>();
	protected Map<String, Object> httpPostParams = new HashMap<>();
	protected String httpPostDataType = null;
	protected Object httpPostBody = null;
	protected String multipartDataName = "data";
	protected String multipartFileName = "image.jpg";
	protected HTTPMethod httpMethod = HTTPMethod.GET;
	protected Type responseDataType = null;
	protected String responseRootElement = null;
	protected Gson gson;
	protected ApiResponse<T> apiResponse = null;
	protected JSONObject responseJson = null;
	/**
	 * Both timeouts are in seconds and are read when processCall builds its client.
	 */
	protected int connectionTimeout = 15;
	protected int readTimeout = 60;

	private final static String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
	private final static String MEDIA_TYPE_PLAIN = "text/plain; charset=utf-8";
	public final static String MEDIA_FORM_MULTIPART = "multipart/form-data";
	public final static String MEDIA_FORM_X_WWW_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

	public ApiCallHelper(String baseUrl) {

		this(baseUrl, false, null, null);
	}

	public ApiCallHelper(String baseUrl, boolean useCache, String cacheFileName,
	                     Context context) {

		this.baseUrl = baseUrl;
		this.useCache = useCache;
		// The suffix is always appended, so the one-argument constructor gets "null.cache.json";
		// that name goes unused there because useCache is false.
		this.cacheFileName = cacheFileName + ".cache.json";
		this.context = context;
	}

	/**
	 * Add GET HTTP parameter
	 */
	public void addGetParam(String key, Object value) {

		httpGetParams.put(key, value);
	}

	public void addGetParams(Map<String, Object> getParams) {

		httpGetParams.putAll(getParams);
	}

	/**
	 * Add POST parameter (does not need to be used together with
	 * setPostData(...)) with each call to service
	 */
	public void addPostParam(String key, Object value) {

		httpPostParams.put(key, value);
	}

	public void addPostParams(Map<String, Object> postParams) {

		httpPostParams.putAll(postParams);
	}

	/**
	 * Set POST data and set HTTP Content-Type to "application/json;
	 * charset=utf-8"
	 */
	public void setPostData(JSONArray postData) {

		httpPostDataType = MEDIA_TYPE_JSON;
		setPostData(postData.toString());
	}

	public void setPostData(JSONObject postData) {

		httpPostDataType = MEDIA_TYPE_JSON;
		setPostData(postData.toString());
	}

	/**
	 * Set POST request with JSON data
	 */
	public void setPostData(String postData) {

		httpPostDataType = MEDIA_TYPE_JSON;
		httpPostBody = postData;
	}

	/**
	 * Set POST request with data and HTTP Content-Type.
	 */
	public void setPostData(String httpPostDataType, String postData) {

		setPostData(httpPostDataType, postData, null);
	}

	/**
	 * Set POST request with data and HTTP Content-Type, which is then set as
	 * multipart parameter name
	 */
	public void setPostData(String httpPostDataType, String postData, String partName) {

		this.httpPostDataType = httpPostDataType;
		this.httpPostBody = postData;
		// A null partName keeps the previous part name, which defaults to "data".
		if (partName != null) {
			multipartDataName = partName;
		}
	}

	/**
	 * Set POST request with data and HTTP Content-Type.
	 */
	public void setPostData(String httpPostDataType, byte[] postData) {

		setPostData(httpPostDataType, postData, null, null);
	}

	/**
	 * Set POST request with data and HTTP Content-Type, which is then set as
	 * multipart parameter name
	 */
	public void setPostData(String httpPostDataType, byte[] postData, String dataName) {

		setPostData(httpPostDataType, postData, dataName, null);
	}

	/**
	 * Set POST request with data and HTTP Content-Type, which is then set as
	 * multipart parameter name
	 */
	public void setPostData(String httpPostDataType, byte[] postData, String partName, String fileName) {

		this.httpPostDataType = httpPostDataType;
		this.httpPostBody = postData;
		if (partName != null) {
			multipartDataName = partName;
		}
		if (fileName != null) {
			multipartFileName = fileName;
		}
	}

	public void setRequestHeader(String header, String value) {

		requestHeaders.put(header, value);
	}

	public void setHttpPostDataType(String httpPostDataType) {

		this.httpPostDataType = httpPostDataType;
	}

	/**
	 * Set HTTP method (by default it's GET)
	 */
	public void setMethod(HTTPMethod httpMethod) {

		this.httpMethod = httpMethod;
	}

	/**
	 * Sets response data type
	 */
	public void setResponseDataType(Type responseDataType, Gson gson) {

		setResponseDataType(responseDataType, gson, null);
	}

	/**
	 * Sets response data type
	 */
	public void setResponseDataType(Type responseDataType, Gson gson, String responseRootElement) {

		this.gson = gson;
		this.responseDataType = responseDataType;
		this.responseRootElement = responseRootElement;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Sets timeout [s] before connection is considered lost
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Sets timeout [s] between packets before connection is considered lost
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Process API call with given parameters
	 * SHOULD NOT BE CALLED ON MAIN THREAD!
	 */
	public ApiResponse<T> processCall(String apiUrlAppendix) throws IOException {

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
				.readTimeout(readTimeout, TimeUnit.SECONDS)
				.build();

		// baseUrl must be an absolute http or https URL; otherwise HttpUrl.parse returns null and
		// newBuilder throws.
		HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();
		// The appendix is split on '/' and is not re-encoded, so callers must percent-encode each
		// segment themselves.
		builder.addEncodedPathSegments(apiUrlAppendix);

		for (Map.Entry<String, Object> entry : httpGetParams.entrySet()) {
			// Keys and values are also taken as already encoded. A null value adds the key with no
			// value.
			builder.addEncodedQueryParameter(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
		}

		Request.Builder reqBuild = new Request.Builder();
		reqBuild.url(builder.build());

		// Determine HTTP method.
		switch (httpMethod) {
			case GET:
				reqBuild.get();

				break;

			case POST:
			case PUT:
			case PATCH:
				// Without POST params and body, send an empty plain-text body,
				// since these methods require one.
				if (httpPostBody == null && httpPostParams.isEmpty()) {
					if(httpMethod == HTTPMethod.POST) {
						reqBuild.post(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
					}
					else if(httpMethod == HTTPMethod.PATCH) {
						reqBuild.patch(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
					}
					else {
						reqBuild.put(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
					}
				}
				else if (MEDIA_FORM_MULTIPART.equals(httpPostDataType)) {
					MultipartBody body = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart(multipartDataName, multipartFileName,
									RequestBody.create(MediaType.parse(httpPostDataType), (byte[]) httpPostBody)).build();

					if (httpMethod == HTTPMethod.POST) {
						reqBuild.post(body);
					} else if (httpMethod == HTTPMethod.PATCH) {
						reqBuild.patch(body);
					} else {
						reqBuild.put(body);
					}
				}
				else if(MEDIA_FORM_X_WWW_FORM_URL_ENCODED.equals(httpPostDataType) || httpPostBody == null) {
					// POST params without a body are sent as a url-encoded form too.
					FormBody.Builder bodyBuilder = new FormBody.Builder();
					// Every param value must be non-null, because toString is called on it.
					// httpPostBody is not sent in this branch.
					for (String formName : httpPostParams.keySet()) {
						bodyBuilder.add(formName, httpPostParams.get(formName).toString());
					}
					if (httpMethod == HTTPMethod.POST) {
						reqBuild.post(bodyBuilder.build());
					} else if (httpMethod == HTTPMethod.PATCH) {
						reqBuild.patch(bodyBuilder.build());
					} else {
						reqBuild.put(bodyBuilder.build());
					}
				}
				else {
					// Only httpPostBody is sent here, and it must be a String or a byte[].
					// httpPostParams are ignored.
					if (httpMethod == HTTPMethod.POST) {
						reqBuild.post(prepareRequestBody(httpPostDataType, httpPostBody));
					}
					else if(httpMethod == HTTPMethod.PATCH) {
						reqBuild.patch(prepareRequestBody(httpPostDataType, httpPostBody));
					}
					else {
						reqBuild.put(prepareRequestBody(httpPostDataType, httpPostBody));
					}
				}

				break;

			case DELETE:
				// DELETE ignores httpPostParams and sends only httpPostBody.
				if (httpPostBody != null) {
					reqBuild.delete(prepareRequestBody(httpPostDataType, httpPostBody));
				}
				else {
					reqBuild.delete();
				}

				break;
		}

		// Add request headers.
		for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
			// header() replaces any value already set for the same name.
			reqBuild.header(entry.getKey(), entry.getValue());
		}

		Request request = reqBuild.build();
		if (MEDIA_FORM_MULTIPART.equals(httpPostDataType)) {
			// This reads the whole multipart body into memory just for the debug log.
			Buffer bf = new Buffer();
			request.newBuilder().build().body().writeTo(bf);
			Log.d(TAG, "Request: " + bf.readUtf8());
		}

		boolean callFailed = false;
		Response response = null;

		// Create new API response.
		apiResponse = new ApiResponse<>();
		responseJson = null;
		try {
			// Hit the API.
			response = client.newCall(request).execute();
		} catch (IOException e) {
			callFailed = true;

			Log.e(TAG, "API call failed", e);
		} catch (IllegalStateException e) {
			// Return early and don't process this response any further. Otherwise NPE may occur.
			Log.e(TAG, "API call has been already executed, doing nothing...", e);

			// This path skips the cache fallback and returns a fresh failed response.
			return createFailedResponse();
		}

		// Try to process the response.
		try {
			// A transport failure leaves response null, so apiResponse keeps its defaults and the
			// cache fallback below decides the outcome.
			if (!callFailed && response != null) {
				processResponse(response);
			}
		} finally {
			if (response != null) {
				response.close();
			}
		}

		if (useCache && apiResponse.isSuccess() && responseJson != null) {
			try {
				// Cache only when made to API.
				// (No point in writing back data from cache to cache.)
				FileCacheUtils.saveFileToCache(cacheFileName, responseJson.toString(), context);
			} catch (IOException e) {
				Log.e(TAG, "Cannot cache data", e);
			}
		} else if (useCache && (callFailed || !apiResponse.isSuccess())) {
			try {
				final String jsonData = FileCacheUtils.loadFileFromCache(
						cacheFileName, context);
				if (jsonData != null) {
					processCachedData(jsonData);
				}
			} catch (IOException e) {
				Log.e(TAG, "Cannot load cached data", e);
			}
		}

		// If it has data to convert.
		if (responseDataType != null && apiResponse.isSuccess()) {
			if (gson == null) {
				// This is not caught here and reaches the caller of processCall.
				throw new IllegalStateException("Gson not set");
			}

			try {
				// A missing root element makes get throw JSONException, and an empty body leaves
				// no JSON. Both turn the response into a failure.
				if (responseJson == null) {
					throw new JSONException("Empty response body");
				}
				apiResponse.setData(gson.<T>fromJson(responseRootElement == null ? responseJson.toString() : responseJson
						.get(responseRootElement).toString(), responseDataType));
			} catch (ClassCastException | JSONException | JsonSyntaxException e) {
				Log.e(TAG, "Given different data type than expected", e);

				apiResponse.setSuccess(false);
			}
		}

		return apiResponse;
	}

	/**
	 * Override this method to do something specific to cached data processing
	 * (do NOT process the data - convert it from the cached data structure)
	 */
	protected void processCachedData(String cachedData) {

		apiResponse.setHttpResponseCode(200);
		apiResponse.setLoadedFromCache(true);
		processSuccessResponse(cachedData);
	}

	/**
	 * Override this method to do something specific to response processing
	 * (do NOT process the data - convert it from the response data structure)
	 */
	protected void processResponse(Response response) {

		final int httpResponse = response.code();
		apiResponse.setHttpResponseCode(httpResponse);

		try {
			// SUCCESS
			if (httpResponse >= 200 && httpResponse < 300) {
				processSuccessResponse(response.body().string());
			} else {
				processErrorResponse(httpResponse, response.body().string());
			}
		} catch (Exception e) {
			apiResponse.setSuccess(false);
		}
	}

	/**
	 * Override this method to do something specific to success response namely:
	 * getting success flag and other specific data from the response.
	 */
	protected void processSuccessResponse(String responseBody) {

		try {
			if (!TextUtils.isEmpty(responseBody)) {
				responseJson = new JSONObject(responseBody);
				if (responseJson.has("missing_password")) {
					apiResponse.setMissing_password(responseJson.getInt(
							"missing_password"));
				}

				if (responseJson.has("link")) {
					apiResponse.setLink(responseJson.getString(
							"link"));
				}

				// optBoolean returns false when "success" is absent, so success is never null
				// here. With no "status", a missing "success" means failure.
				final boolean isSuccess = determineResponseSuccess(
					responseJson.opt("status"), responseJson.optBoolean("success"));
				apiResponse.setSuccess(isSuccess);
				if (!isSuccess) {
					apiResponse.setErrorMessage(responseJson.optString(
							getJSONErrorMessageKey()));
				}
			} else {
				// An empty body counts as success with no JSON; a call that expects data fails in
				// processCall, as there is nothing to convert.
				apiResponse.setSuccess(true);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Cannot parse response JSON", e);

			apiResponse.setSuccess(false);
			apiResponse.setData(null);
		}
	}

	/**
	 * Override this method to process response in case HTTP response code
	 * indicates unsuccessful call to the API.
	 */
	protected void processErrorResponse(int statusCode, String responseBody) {

		Log.w(TAG, "Request call not successful");

		// This replaces the response object, so anything set on the earlier one is lost and the
		// status code is set again.
		apiResponse = new ApiResponse<T>();
		apiResponse.setHttpResponseCode(statusCode);
		apiResponse.setSuccess(false);
		try {
			if (!TextUtils.isEmpty(responseBody)) {
				responseJson = new JSONObject(responseBody);
				apiResponse.setErrorMessage(responseJson.optString(
						getJSONErrorMessageKey()));

				// In case the service returns JSON but with only filled whitespaces, then error message is not there...
				if(apiResponse.getErrorMessage() != null && apiResponse.getErrorMessage().trim().isEmpty()) {
					apiResponse.setErrorMessage(null);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Corrupted JSON data", e);
		}
	}

	/**
	 * Determines if response indicates success. This method may be overriden to
	 * do the determination differently.
	 */
	protected boolean determineResponseSuccess(Object status, Boolean success) {

		// This holds only when an override passes null for both; a null success with a non-null
		// status is handled by the status branch.
		if (status == null && success == null) {
			return false;
		}

		if (status != null) {
			if (status instanceof Integer) {
				int statusInt = (Integer) status;
				// Examples: status 1 or 204 gives true, while 0 or 404 gives false.
				return statusInt == 1 || statusInt >= 200 && statusInt < 300;
			} else {
				if (status instanceof Boolean) {
					return (Boolean) status;
				} else if (status instanceof String) {
					// Only the string "1" counts; "true" or "200" gives false.
					return "1".equals(status);
				} else {
					return false;
				}
			}
		} else {
			// A null success reaches here only when status is also null, and that case already
			// returned false above, so the unboxing cannot hit null.
			return success;
		}
	}

	/**
	 * Get definition of key which contains error message in error JSON
	 * response.
	 * Override when needed.
	 */
	protected String getJSONErrorMessageKey() {

		return "error_message";
	}

	/**
	 * Get raw response JSON
	 * 
	 * @return JSONObject
	 *         - JSON
	 */
	public JSONObject getResponseJson() {

		return responseJson;
	}

	/**
	 * Create and return a new failed response. Override to extend the
	 * ApiResponse.
	 */
	public ApiResponse<T> createFailedResponse() {

		return new ApiResponse<>(false);
	}

	/**
	 * Creates a request body based on MIME type
	 */
	private RequestBody prepareRequestBody(String mimeType, Object instance) {

		RequestBody body = null;
		// Any other body type, including null, yields a null body.
		if (instance instanceof String) {
			body = RequestBody.create(MediaType.parse(mimeType), (String) httpPostBody);
		} else if (instance instanceof byte[]) {
			body = RequestBody.create(MediaType.parse(mimeType), (byte[]) httpPostBody);
		}

		return body;
	}
}

/*
 * Result of one API call: whether it succeeded, the typed payload, an error message and the HTTP
 * status, plus extra values a caller can attach.
 */
package uk.co.syrodex.common.api;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse<T> {
    private boolean success;
    private T data;
    private String errorMessage;
    private int httpResponseCode;
    private boolean loadedFromCache;
    private int missing_password;
    private String link;
    /**
     * Each response starts with an empty map; addCustomParam replaces the value of a key that is
     * already present.
     */
    private final Map<String, Object> customParams = new HashMap<>();

    public ApiResponse() {
    }

    /**
     * Sets only the success flag; data and errorMessage stay null and httpResponseCode stays 0
     * until they are set.
     */
    public ApiResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public int getHttpResponseCode() { return httpResponseCode; }
    public void setHttpResponseCode(int httpResponseCode) { this.httpResponseCode = httpResponseCode; }
    public void setLoadedFromCache(boolean loadedFromCache) { this.loadedFromCache = loadedFromCache; }
    public void setMissing_password(int missing_password) { this.missing_password = missing_password; }
    public void setLink(String link) { this.link = link; }
    public void addCustomParam(String key, Object value) { customParams.put(key, value); }
}

/*
 * A language code and its display name, read by Gson from language_code and language_name through
 * the empty constructor, or built directly with the two-argument one.
 */
package com.jaldelia.app.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LanguageInfo {
    @Expose
    @SerializedName("language_code")
    private String code;
    @Expose
    @SerializedName("language_name")
    private String name;

    public LanguageInfo() {
    }

    public LanguageInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Server payload with the list of languages and the time of their last update, filled only by
 * Gson. Neither field has a default, so a key missing from the JSON leaves it null.
 */
package com.jaldelia.app.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;
import java.util.Date;
import java.util.List;

public class LanguageServerData {
    @Expose
    @SerializedName("languages")
    private List<Language> languages;
    @Expose
    @SerializedName("last_update")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    private Date lastUpdate;

    public List<Language> getLanguages() {
        return languages;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }
}

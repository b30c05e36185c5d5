/*
 * Gson holder for one link read from the JSON key link; it has no setter, so only deserialization
 * fills it.
 */
package com.jaldelia.app.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Flag {
    @Expose
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}

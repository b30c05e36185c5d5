/*
 * Pairs two Flag images, a flag picture and a circle picture, which Gson reads from the
 * "flag_image" and "circle_image" keys.
 */
package com.jaldelia.app.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LanguageImages {
    @Expose
    @SerializedName("flag_image")
    public Flag flag_image;
    @Expose
    @SerializedName("circle_image")
    public Flag circle_image;

    /**
     * With no no-argument constructor, Gson builds instances without running any constructor, so a
     * missing key leaves its field null.
     */
    public LanguageImages(Flag flag_image, Flag circle_image) {
        this.flag_image = flag_image;
        this.circle_image = circle_image;
    }

    public Flag getFlag_image() {
        return flag_image;
    }

    public void setFlag_image(Flag flag_image) {
        this.flag_image = flag_image;
    }

    public Flag getCircle_image() {
        return circle_image;
    }

    public void setCircle_image(Flag circle_image) {
        this.circle_image = circle_image;
    }
}

/*
 * Extends LanguageInfo's code and name with a Translation and a LanguageImages, which Gson fills
 * from the "language_values" and "language_images" keys.
 */
package com.jaldelia.app.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Language extends LanguageInfo {
    @Expose
    @SerializedName("language_values")
    private Translation translation;
    @Expose
    @SerializedName("language_images")
    private LanguageImages language_images;

    /**
     * Leaves both added fields null until they are set.
     */
    public Language() {
    }

    public Language(Translation translation, String code, String name, LanguageImages language_images) {
        // The code and name go to LanguageInfo's constructor.
        super(code, name);
        this.translation = translation;
        this.language_images = language_images;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public LanguageImages getLanguage_images() {
        return language_images;
    }

    public void setLanguage_images(LanguageImages language_images) {
        this.language_images = language_images;
    }

}

/*
 * Room entity for one translated string in language_value, keyed by language code, plus reflection
 * helpers that convert between a list of these rows and a Translation object. Each row's value
 * names a declared field of Translation and its translation holds that field's text, so
 * getTranslation flattens an object into rows and setTranslation fills an object back from rows.
 */
package com.jaldelia.app.dbx;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.jaldelia.app.translations.Translation;
import com.jaldelia.app.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Entity(tableName = "language_value")
public class LanguageValue implements Parcelable {
    /**
     * Private, so Room reads and writes it through getId and setId; null until insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    public String value;
    public String translation;
    public String language_code;
    public String language_name;

    public LanguageValue(String value, String translation, String language_code, String language_name) {
        this.value = value;
        this.translation = translation;
        this.language_code = language_code;
        this.language_name = language_name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public String getLanguage_name() {
        return language_name;
    }

    public void setLanguage_name(String language_name) {
        this.language_name = language_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id survive the parcel; the read order in the Parcel constructor
        // must match.
        dest.writeValue(this.id);
        dest.writeString(this.value);
        dest.writeString(this.translation);
        dest.writeString(this.language_code);
        dest.writeString(this.language_name);
    }

    protected LanguageValue(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.value = in.readString();
        this.translation = in.readString();
        this.language_code = in.readString();
        this.language_name = in.readString();
    }

    public static final Parcelable.Creator<LanguageValue> CREATOR = new Parcelable.Creator<LanguageValue>() {
        @Override
        public LanguageValue createFromParcel(Parcel source) {
            return new LanguageValue(source);
        }

        @Override
        public LanguageValue[] newArray(int size) {
            return new LanguageValue[size];
        }
    };


    public static Translation setTranslation(List<LanguageValue> list) {
        Translation translation = new Translation();
        // Maps field name to text; with duplicate values, the later row in the list wins.
        Map<String, String> m = new HashMap<>();
        for (LanguageValue value : list) {
            m.put(value.value, value.translation);
        }
        for (Field f : translation.getClass().getDeclaredFields())
            try {
                f.setAccessible(true);
                String vl = m.get(f.getName());
                // Empty or null text is skipped, so that field keeps whatever value a new
                // Translation starts with.
                if (!TextUtils.isEmpty(vl))
                    f.set(translation, vl);
                f.setAccessible(false);
            } catch (Exception e) {
                // A failing field, for example one whose type cannot hold a String, is logged and
                // the loop moves on to the next field.
                Logger.logError("setTranslation", e);
            }
        return translation;
    }

    /**
     * Emits one row per declared field, copying code and name into each; a null or empty field
     * becomes "" so every row has a non-null translation.
     */
    public static List<LanguageValue> getTranslation(Translation tr, String code, String name) {
        List<LanguageValue> list = new ArrayList<>();
        try {
            for (Field f : tr.getClass().getDeclaredFields())
                try {
                    f.setAccessible(true);
                    String vl = (String) f.get(tr);
                    if (TextUtils.isEmpty(vl)) vl = "";
                    list.add(new LanguageValue(f.getName(), vl, code, name));
                } catch (Exception e) {
                    // A field whose value is not a String fails the cast and is left out of the
                    // list.
                    e.printStackTrace();
                }
        } catch (Exception e) {
            // A null tr fails at getClass and lands here, giving an empty list.
            Logger.logError("getTranslation", e);
        }
        return list;
    }
}

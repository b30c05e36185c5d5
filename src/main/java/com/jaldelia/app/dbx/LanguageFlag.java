/*
 * Room entity for a language row in language_flag, holding its code, display name and two image
 * link strings, and parcelable so it can pass through a Bundle or Intent.
 */
package com.jaldelia.app.dbx;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "language_flag")
public class LanguageFlag implements Parcelable {
    /**
     * Boxed and left null by the constructor, so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public String language_code;
    public String language_name;
    public String flag_image_link;
    public String circle_image_link;
    /**
     * Stored as a column but kept out of the parcel; both constructors leave it false.
     */
    public boolean selected;

    public LanguageFlag(String language_code, String language_name, String flag_image_link, String circle_image_link) {
        this.language_code = language_code;
        this.language_name = language_name;
        this.flag_image_link = flag_image_link;
        this.circle_image_link = circle_image_link;
        this.selected = false;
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

    public String getFlag_image_link() {
        return flag_image_link;
    }

    public void setFlag_image_link(String flag_image_link) {
        this.flag_image_link = flag_image_link;
    }

    public String getCircle_image_link() {
        return circle_image_link;
    }

    public void setCircle_image_link(String circle_image_link) {
        this.circle_image_link = circle_image_link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the four strings are written, so a parceled copy comes back with id null and selected
     * false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.language_code);
        dest.writeString(this.language_name);
        dest.writeString(this.flag_image_link);
        dest.writeString(this.circle_image_link);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; changing one side requires the same
     * change on the other.
     */
    protected LanguageFlag(Parcel in) {
        this.language_code = in.readString();
        this.language_name = in.readString();
        this.flag_image_link = in.readString();
        this.circle_image_link = in.readString();
    }

    public static final Parcelable.Creator<LanguageFlag> CREATOR = new Parcelable.Creator<LanguageFlag>() {
        @Override
        public LanguageFlag createFromParcel(Parcel source) {
            return new LanguageFlag(source);
        }

        @Override
        public LanguageFlag[] newArray(int size) {
            return new LanguageFlag[size];
        }
    };

}

/*
 * A news item that greenDAO stores, Gson parses from JSON and screens pass to each other as a
 * Parcel. Its action buttons are the ActionButton rows whose newsId equals this id. A list given
 * in the JSON is used as is; otherwise getActionButtons queries it once through the attached
 * DaoSession. writeToParcel goes through getActionButtons, so a News whose list is still null must
 * be attached to a session before it is parcelled.
 */
package com.jaldelia.app.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jaldelia.app.greendao.DaoSession;
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.Date;
import java.util.List;

@Entity
public class News implements Parcelable {
    @Id
    @Expose @SerializedName("id")
    private Long id;
    @Expose @SerializedName("title")
    private String title;
    @Expose @SerializedName("text")
    private String text;
    @Expose @SerializedName("image_url")
    private String imageUrl;
    /**
     * The named adapter converts the date string, in place of Gson's default Date handling.
     */
    @Expose @SerializedName("date") @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    private Date date;
    @Expose @SerializedName("position")
    private int position;
    @Expose @SerializedName("is_new")
    private boolean isNew;
    @Expose @SerializedName("is_fav")
    private boolean isFav;
    @ToMany(referencedJoinProperty = "newsId")
    @Expose @SerializedName("action_buttons")
    private List<ActionButton> actionButtons;

    /**
     * Transient, so Gson and Java serialization skip it; greenDAO sets it through __setDaoSession
     * when the entity is loaded or stored.
     */
    private transient DaoSession daoSession;

    public News() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the booleans come back from
     * bytes, where any non-zero byte means true.
     */
    protected News(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        text = in.readString();
        imageUrl = in.readString();
        date = (Date) in.readSerializable();
        position = in.readInt();
        isNew = in.readByte() != 0;
        isFav = in.readByte() != 0;
        actionButtons = in.createTypedArrayList(ActionButton.CREATOR);
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean getIsNew() { return isNew; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
    public boolean getIsFav() { return isFav; }
    public void setIsFav(boolean isFav) { this.isFav = isFav; }

    /** To-many relationship, resolved on first access; needs a News loaded or stored through its DAO. */
    public List<ActionButton> getActionButtons() {
        // The query runs outside the lock. If two threads both find the list null, both run the
        // query, but only the first result stored is kept, and both threads return that one.
        if (actionButtons == null) {
            // A News that has no list from JSON or a Parcel, and no session, ends here.
            if (daoSession == null) throw new DaoException("Entity is detached from DAO context");
            List<ActionButton> loaded = daoSession.getActionButtonDao()._queryActionButtons(id);
            synchronized (this) {
                if (actionButtons == null) actionButtons = loaded;
            }
        }
        return actionButtons;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageUrl);
        dest.writeSerializable(date);
        dest.writeInt(position);
        dest.writeByte(isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(isFav ? (byte) 1 : (byte) 0);
        // Uses the getter rather than the field, so buttons not yet loaded are queried first; for
        // a detached News this can throw DaoException.
        dest.writeTypedList(getActionButtons());
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}

/*
 * A titled URL button that belongs either to a News item or to a notification; greenDAO stores it,
 * Gson parses it and it can be passed in Parcels. News and Notifications find their buttons
 * through the newsId and notificationId columns named in their @ToMany annotations. The Parcel
 * form carries id, newsId, title and url, in that order.
 */
package com.jaldelia.app.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ActionButton implements Parcelable {
    @Id
    @Expose @SerializedName("id")
    private Long id;
    /**
     * Join columns with no Gson annotations; the JSON supplies only id, title and url.
     */
    private Long newsId;
    private Long notificationId;
    @Expose @SerializedName("title")
    private String title;
    @Expose @SerializedName("url")
    private String url;

    public ActionButton() {
    }

    /**
     * writeValue and readValue keep a type tag, so a null id or newsId survives the round trip;
     * the read order must match writeToParcel.
     */
    protected ActionButton(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        newsId = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        url = in.readString();
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getNewsId() { return newsId; }
    public void setNewsId(Long newsId) { this.newsId = newsId; }
    public Long getNotificationId() { return notificationId; }
    public void setNotificationId(Long notificationId) { this.notificationId = notificationId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(newsId);
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<ActionButton> CREATOR = new Creator<ActionButton>() {
        @Override
        public ActionButton createFromParcel(Parcel source) {
            return new ActionButton(source);
        }

        @Override
        public ActionButton[] newArray(int size) {
            return new ActionButton[size];
        }
    };
}

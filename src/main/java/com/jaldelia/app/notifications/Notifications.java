/*
 * A received notification that greenDAO stores and Gson parses from JSON; unlike News, it is not
 * Parcelable. Its action buttons are the ActionButton rows whose notificationId equals this id.
 * They come from the JSON list when it is present; otherwise they are queried once through the
 * attached DaoSession.
 */
package com.jaldelia.app.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jaldelia.app.greendao.DaoSession;
import com.jaldelia.app.news.ActionButton;
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.Date;
import java.util.List;

@Entity
public class Notifications {
    @Id
    @Expose @SerializedName("id")
    private Long id;
    @Expose @SerializedName("title")
    private String title;
    @Expose @SerializedName("text")
    private String text;
    @Expose @SerializedName("date") @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    private Date date;
    /**
     * JSON key is_read; NotificationsFragment shows the title in bold while it is false, and its
     * mark-read swipe button sets it to true.
     */
    @Expose @SerializedName("is_read")
    private boolean read;
    @ToMany(referencedJoinProperty = "notificationId")
    @Expose @SerializedName("action_buttons")
    private List<ActionButton> actionButtons;

    /**
     * Transient, so Gson skips it; greenDAO fills it through __setDaoSession.
     */
    private transient DaoSession daoSession;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public boolean getRead() { return read; }
    public void setRead(boolean read) { this.read = read; }

    /** To-many relationship, resolved on first access; needs a row loaded or stored through its DAO. */
    public List<ActionButton> getActionButtons() {
        if (actionButtons == null) {
            if (daoSession == null) throw new DaoException("Entity is detached from DAO context");
            // Same lazy load as in News: the query runs without the lock and the first list stored
            // wins; a row with no list and no session has already thrown above.
            List<ActionButton> loaded = daoSession.getActionButtonDao()._queryNotifications_ActionButtons(id);
            synchronized (this) {
                if (actionButtons == null) actionButtons = loaded;
            }
        }
        return actionButtons;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}

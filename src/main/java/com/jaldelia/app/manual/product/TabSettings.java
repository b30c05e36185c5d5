/*
 * Carries the active flag and the order number for each of three tabs: manual, step-by-step and
 * video. Gson fills the fields from the JSON keys in the annotations. The Parcelable methods let
 * the object travel in an Intent or Bundle: writeToParcel writes the six fields, and the Parcel
 * constructor reads them back in exactly the same order.
 */
package com.jaldelia.app.manual.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TabSettings implements Parcelable {
    @Expose
    @SerializedName("manual_tab_is_active")
    private boolean manual_tab_is_active;
    @Expose
    @SerializedName("manual_tab_order")
    private int manual_tab_order;
    @Expose
    @SerializedName("step_by_step_is_active")
    private boolean step_by_step_is_active;
    @Expose
    @SerializedName("step_by_step_order")
    private int step_by_step_order;
    @Expose
    @SerializedName("video_tab_is_active")
    private boolean video_tab_is_active;
    @Expose
    @SerializedName("video_tab_order")
    private int video_tab_order;

    public boolean getManual_tab_is_active() {
        return manual_tab_is_active;
    }

    public void setManual_tab_is_active(boolean manual_tab_is_active) {
        this.manual_tab_is_active = manual_tab_is_active;
    }

    public int getManual_tab_order() {
        return manual_tab_order;
    }

    public void setManual_tab_order(int manual_tab_order) {
        this.manual_tab_order = manual_tab_order;
    }

    public boolean getStep_by_step_is_active() {
        return step_by_step_is_active;
    }

    public void setStep_by_step_is_active(boolean step_by_step_is_active) {
        this.step_by_step_is_active = step_by_step_is_active;
    }

    public int getStep_by_step_order() {
        return step_by_step_order;
    }

    public void setStep_by_step_order(int step_by_step_order) {
        this.step_by_step_order = step_by_step_order;
    }

    public boolean getVideo_tab_is_active() {
        return video_tab_is_active;
    }

    public void setVideo_tab_is_active(boolean video_tab_is_active) {
        this.video_tab_is_active = video_tab_is_active;
    }

    public int getVideo_tab_order() {
        return video_tab_order;
    }

    public void setVideo_tab_order(int video_tab_order) {
        this.video_tab_order = video_tab_order;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 or 0; reordering these six writes without changing the
        // reads to match shifts every later field.
        dest.writeByte(this.manual_tab_is_active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.manual_tab_order);
        dest.writeByte(this.step_by_step_is_active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.step_by_step_order);
        dest.writeByte(this.video_tab_is_active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.video_tab_order);
    }

    /**
     * Gson can use this constructor, so a key absent from the JSON leaves its field false or 0.
     */
    public TabSettings() {
    }

    protected TabSettings(Parcel in) {
        // Any nonzero byte reads as true; for an active manual tab with order 2, the parcel holds
        // byte 1 and then int 2.
        this.manual_tab_is_active = in.readByte() != 0;
        this.manual_tab_order = in.readInt();
        this.step_by_step_is_active = in.readByte() != 0;
        this.step_by_step_order = in.readInt();
        this.video_tab_is_active = in.readByte() != 0;
        this.video_tab_order = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TabSettings> CREATOR = new Parcelable.Creator<TabSettings>() {
        @Override
        public TabSettings createFromParcel(Parcel source) {
            return new TabSettings(source);
        }

        @Override
        public TabSettings[] newArray(int size) {
            return new TabSettings[size];
        }
    };
}

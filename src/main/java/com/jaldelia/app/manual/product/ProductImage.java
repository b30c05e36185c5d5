/*
 * Holds one image link read from the JSON key link, and lets it pass between Android components in
 * a Parcel, where it is written and read back as a single string.
 */
package com.jaldelia.app.manual.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductImage implements Parcelable {
    @Expose
    @SerializedName("link")
    private String link;

    public ProductImage() {
    }

    /**
     * Reads the one string that writeToParcel writes; if fields are added, both methods must read
     * and write them in the same order.
     */
    protected ProductImage(Parcel in) {
        link = in.readString();
    }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
    }

    public static final Creator<ProductImage> CREATOR = new Creator<ProductImage>() {
        @Override
        public ProductImage createFromParcel(Parcel source) {
            return new ProductImage(source);
        }

        @Override
        public ProductImage[] newArray(int size) {
            return new ProductImage[size];
        }
    };
}

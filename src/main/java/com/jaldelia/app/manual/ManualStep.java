/*
 * One step of a product manual, holding a type string, an optional image and text. Gson fills it
 * from JSON through the exposed fields, and it is Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must stay in the same field order.
 */
package com.jaldelia.app.manual;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldelia.app.manual.product.ProductImage;

/**
 * Implements InstructionContent, so steps can sit in lists of mixed instruction types.
 */
public class ManualStep implements Parcelable, InstructionContent {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("image")
    private ProductImage image;

    @Expose
    @SerializedName("text")
    private String text;

    public ManualStep() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ProductImage getImage() {
        return image;
    }

    public void setImage(ProductImage image) {
        this.image = image;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here (type, image, text) must match the reads in the Parcel constructor,
        // or fields will be read into the wrong slots.
        dest.writeString(this.type);
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.text);
    }

    protected ManualStep(Parcel in) {
        this.type = in.readString();
        // The class loader of ProductImage is needed so the nested Parcelable can be rebuilt.
        this.image = in.readParcelable(ProductImage.class.getClassLoader());
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild ManualStep instances and arrays from a Parcel.
     */
    public static final Creator<ManualStep> CREATOR = new Creator<ManualStep>() {
        @Override
        public ManualStep createFromParcel(Parcel source) {
            return new ManualStep(source);
        }

        @Override
        public ManualStep[] newArray(int size) {
            return new ManualStep[size];
        }
    };

}

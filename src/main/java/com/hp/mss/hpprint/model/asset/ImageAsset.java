/*
 * Describes an image to print as a file path plus the size it should take on the page, measured in
 * the given units. Each convenience constructor turns its source (a resource, a URL or an
 * in-memory bitmap) into a file path through ImageLoaderUtil and then delegates to the path
 * constructor, so every instance holds only a path. Pixel dimensions and the bitmap itself are
 * read back from that file each time they are asked for, and the fields pass through a Parcel in a
 * fixed order.
 */
package com.hp.mss.hpprint.model.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.hp.mss.hpprint.util.ImageLoaderUtil;

import java.util.UUID;

/**
 * The Image Asset class is used to add images to a Print Job Content.
 */
public class ImageAsset implements Parcelable, Asset {


    /**
     * Required by Parcelable so the framework can rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel source) {
            return new ImageAsset(source);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };
    /**
     * Printed size in the given units, not pixels, and separate from what getImageWidth and
     * getImageHeight return.
     */
    float width;
    float height;
    MeasurementUnits units;
    String path;

    public ImageAsset(String assetPath, MeasurementUnits units, float width, float height) {
        this.width = width;
        this.height = height;
        this.units = units;
        path = assetPath;
    }

    public ImageAsset(Context context, int resId, MeasurementUnits units, float width, float height) {
        // The resource id's decimal string is passed as the name, so a given resource always
        // supplies the same name argument.
        this(ImageLoaderUtil.getResourceImagePath(context, resId, Integer.toString(resId)), units, width, height);
    }

    public ImageAsset(Context context, String imageUrl, MeasurementUnits units, float width, float height) {
        this(ImageLoaderUtil.getImagePath(context, imageUrl), units, width, height);
    }

    public ImageAsset(Context context, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        // A fresh random UUID string is passed as the name on each call.
        this(ImageLoaderUtil.getBitmapPath(context, bitmap, UUID.randomUUID().toString()), units, width, height);
    }

    @Override
    public Bitmap getBitmap() {
        return ImageLoaderUtil.getBitmap(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public int getImageWidth() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image header without allocating pixels; if the file
        // cannot be decoded, outWidth is -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPath(), options);
        return options.outWidth;
    }

    @Override
    public int getImageHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPath(), options);
        return options.outHeight;
    }

    /**
     * Reads in the same order that writeToParcel writes (width, height, units, path), so changing
     * one side requires changing the other.
     */
    protected ImageAsset(Parcel in) {
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.units = (MeasurementUnits) in.readValue(MeasurementUnits.class.getClassLoader());
        this.path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeValue(this.units);
        dest.writeString(this.path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return "image";
    }

    /**
     * Units of the asset's width and height.
     */
    public enum MeasurementUnits {
        INCHES
    }
}

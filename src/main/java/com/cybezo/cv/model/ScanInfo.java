package com.cybezo.cv.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.opencv.core.Size;

import java.util.Arrays;
import java.util.UUID;

/**
 * One scanned page: the photo it was taken from, the four corners of the document on that photo
 * (x, y pairs in photo pixels: top left, top right, bottom right, bottom left), how the page is
 * turned, and the straightened page image once it has been made. Pages are equal when they are
 * the same page, whatever changed on them.
 */
public class ScanInfo implements Parcelable {

    /**
     * Clockwise turn of a page.
     */
    public enum Angle {
        ANGLE_0(0), ANGLE_90(90), ANGLE_180(180), ANGLE_270(270);

        private final int value;

        Angle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A quarter turn further clockwise.
         */
        public Angle next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private final String id;
    private final String path;
    private final int originWidth;
    private final int originHeight;
    private float[] dots;
    private Angle rotateAngle = Angle.ANGLE_0;
    private String resultPath;
    private boolean isNew = true;

    /**
     * A new page of the photo at path, originWidth x originHeight pixels, with the document's
     * corners; null corners take the whole photo.
     */
    public ScanInfo(String path, int originWidth, int originHeight, float[] dots) {
        this.id = UUID.randomUUID().toString();
        this.path = path;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        setDots(dots);
    }

    protected ScanInfo(Parcel in) {
        id = in.readString();
        path = in.readString();
        originWidth = in.readInt();
        originHeight = in.readInt();
        dots = in.createFloatArray();
        rotateAngle = Angle.values()[in.readInt()];
        resultPath = in.readString();
        isNew = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeInt(originWidth);
        dest.writeInt(originHeight);
        dest.writeFloatArray(dots);
        dest.writeInt(rotateAngle.ordinal());
        dest.writeString(resultPath);
        dest.writeInt(isNew ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel in) {
            return new ScanInfo(in);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public Size getOriginSize() {
        return new Size(originWidth, originHeight);
    }

    /**
     * A copy of the corners, 8 values.
     */
    public synchronized float[] getDots() {
        return dots.clone();
    }

    /**
     * Changing the corners makes the page image out of date.
     */
    public synchronized void setDots(float[] dots) {
        if (dots == null || dots.length != 8) {
            dots = new float[]{0, 0, originWidth, 0, originWidth, originHeight, 0, originHeight};
        }
        if (this.dots == null || !Arrays.equals(this.dots, dots)) {
            this.dots = dots.clone();
            resultPath = null;
        }
    }

    public Angle getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(Angle rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /**
     * The straightened page image, null until it is made.
     */
    public synchronized String getResultPath() {
        return resultPath;
    }

    public synchronized void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    /**
     * A page just taken that the user has not accepted yet.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanInfo && id.equals(((ScanInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

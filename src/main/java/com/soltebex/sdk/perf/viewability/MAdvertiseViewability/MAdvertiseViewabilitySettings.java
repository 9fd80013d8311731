/*
 * Holds five numeric settings (width, height, percent, a period in seconds and alpha) that arrive
 * as strings, and carries them across Android Parcels. Each string setter parses its text and
 * stores 0 when parsing throws NumberFormatException, so malformed input never propagates as an
 * exception from parsing. Width and height are only set together through setSize, and the period
 * is read back in milliseconds.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Parcel;
import android.os.Parcelable;

public class MAdvertiseViewabilitySettings implements Parcelable{

    private int width;
    private int height;
    private int percent;
    /**
     * Stored in seconds as parsed; getPeriodMillis converts it on each read.
     */
    private float period;
    private float alpha;

    public MAdvertiseViewabilitySettings(){
    }

    /**
     * Private because height is only set alongside width through setSize; a non-integer string
     * such as "12.5" leaves height at 0.
     */
    private void setHeight(String height) {
        try{
            this.height = Integer.valueOf(height);
        }
        catch (NumberFormatException nfe) {
            this.height = 0;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        try{
            this.alpha = Float.valueOf(alpha);
        }
        catch (NumberFormatException nfe) {
            this.alpha = 0.0f;
        }
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        try{
            this.percent = Integer.valueOf(percent);
        }
        catch (NumberFormatException nfe) {
            this.percent = 0;
        }
    }

    public int getPeriodMillis() {
        // Scales then truncates toward zero: a period of 1.5 gives 1500, and 0.0015 gives 1.
        return (int) ( this.period * 1000 );
    }

    public void setPeriod(String period) {
        try{
            this.period = Float.valueOf(period);
        }
        catch (NumberFormatException nfe) {
            this.period = 0.0f;
        }
    }

    public int getWidth() {
        return width;
    }

    private void setWidth(String width) {
        try{
            this.width = Integer.valueOf(width);
        }
        catch (NumberFormatException nfe) {
            this.width = 0;
        }
    }

    // Expects a size of the form "<width>x<height>"; anything else is ignored.
    public void setSize(String size) {
        // String.split drops trailing empty strings, so "300x" yields one part and is ignored,
        // while "x250" yields two parts and sets width to 0 and height to 250; "300x250" sets 300
        // and 250.
        String [] dimensions = size.split("x");
        if(dimensions.length != 2){
            return;
        }
        setWidth(dimensions[0]);
        setHeight(dimensions[1]);
    }

    @Override
    public String toString() {
        return "{" +
                "width=" + width +
                ", height=" + height +
                ", percent=" + percent +
                ", period=" + period +
                ", alpha=" + alpha +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would assign values to the wrong fields.
     */
    protected MAdvertiseViewabilitySettings(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.percent = in.readInt();
        this.period = in.readFloat();
        this.alpha = in.readFloat();
    }


    /**
     * Used by the Android Parcel framework to rebuild instances from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Creator<MAdvertiseViewabilitySettings> CREATOR = new Creator<MAdvertiseViewabilitySettings>() {
        @Override
        public MAdvertiseViewabilitySettings createFromParcel(Parcel in) {
            return new MAdvertiseViewabilitySettings(in);
        }

        @Override
        public MAdvertiseViewabilitySettings[] newArray(int size) {
            return new MAdvertiseViewabilitySettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.percent);
        parcel.writeFloat(this.period);
        parcel.writeFloat(this.alpha);
    }
}

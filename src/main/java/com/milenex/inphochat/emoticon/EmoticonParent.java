/*
 * Describes one emoticon or sticker entry and serves as its cache key. Setting the key also
 * derives the drawable name by stripping colons, and setting the resource id also rebuilds the
 * cache detail key, which is why the constructors go through the setters. The object is parcelled
 * as five strings. On reading, the drawable id is looked up again by name through the application
 * context, and type, emoType and image path are not carried.
 */
package com.milenex.inphochat.emoticon;

import android.os.Parcel;
import android.os.Parcelable;

import com.milenex.inphochat.cache.model.CacheKey;
import com.milenex.inphochat.utils.ContextUtils;

public class EmoticonParent extends CacheKey implements Parcelable {
    public static final int TYPE_EMO = 0;
    public static final int TYPE_STICKER = 1;

    private String emoKey;
    private String emoImageResources;
    private String emoType;
    private String emoUnicodeIndex;
    private String emoJavaSpace;
    private String emo32bit;
    private Integer resource;
    private String emoImagePath;
    private int type;

    /**
     * emoKey must not be null, since setEmoKey calls replace on it.
     */
    public EmoticonParent(String emoKey, String emoUnicodeIndex, String emoJavaSpace, String emo32bit, int resource, int type) {
        this.setEmoKey(emoKey);
        this.setEmoUnicodeIndex(emoUnicodeIndex);
        this.setEmoJavaSpace(emoJavaSpace);
        this.setEmo32bit(emo32bit);
        this.setResource(resource);
        this.setType(type);
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. setEmoKey derives a drawable
     * name from data[0], which the next line replaces with the stored data[1]. If no drawable has
     * that name, getIdentifier returns 0 and the cache key ends in 0.
     */
    public EmoticonParent(Parcel in) {
        String[] data = new String[5];

        in.readStringArray(data);
        this.setEmoKey(data[0]);
        this.setEmoImageResources(data[1]);
        this.setEmoUnicodeIndex(data[2]);
        this.setEmoJavaSpace(data[3]);
        this.setEmo32bit(data[4]);
        this.setResource(ContextUtils.getContext().getResources().getIdentifier(this.getEmoImageResources(), "drawable", ContextUtils.getContext().getPackageName()));
    }

    public String getEmoType() {
        return emoType;
    }

    public void setEmoType(String emoType) {
        this.emoType = emoType;
    }

    public String getEmoKey() {
        return emoKey;
    }

    /**
     * Example: the key :smile: gives the drawable name smile.
     */
    public void setEmoKey(String emoKey) {
        // derive the drawable name from the key
        this.setEmoImageResources(emoKey.replace(":", ""));
        this.emoKey = emoKey;

    }

    public String getEmoImageResources() {
        return emoImageResources;
    }

    /**
     * Remaps two names case-insensitively, 8ball to ball and new to new1; every other name is kept
     * as given, and a null name throws.
     */
    public void setEmoImageResources(String emoImageResources) {
        if (emoImageResources.equalsIgnoreCase("8ball")) {
            emoImageResources = "ball";
        } else if (emoImageResources.equalsIgnoreCase("new")) {
            emoImageResources = "new1";
        }
        this.emoImageResources = emoImageResources;

    }

    public String getEmoUnicodeIndex() {
        return emoUnicodeIndex;
    }

    public void setEmoUnicodeIndex(String emoUnicodeIndex) {
        this.emoUnicodeIndex = emoUnicodeIndex;
    }

    public String getEmoJavaSpace() {
        return emoJavaSpace;
    }

    public void setEmoJavaSpace(String emoJavaSpace) {
        this.emoJavaSpace = emoJavaSpace;
    }

    public String getEmo32bit() {
        return emo32bit;
    }

    public void setEmo32bit(String emo32bit) {
        this.emo32bit = emo32bit;
    }

    public Integer getResource() {
        return resource;
    }

    /**
     * Each call rebuilds the cache detail key from the id, so two entries with the same drawable
     * id get the same cache key.
     */
    public void setResource(Integer resource) {
        this.resource = resource;

        // generate cache key
        this.setCacheDetailKey("cache_detail_" + resource);
    }

    public String getEmoImagePath() {
        return emoImagePath;
    }

    public void setEmoImagePath(String emoImagePath) {
        this.emoImagePath = emoImagePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these five strings are written, so the resource id is re-resolved by name when read
     * back and type reads back as 0, TYPE_EMO.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] data = {
                this.getEmoKey(),
                this.getEmoImageResources(),
                this.getEmoUnicodeIndex(),
                this.getEmoJavaSpace(),
                this.getEmo32bit()
        };

        dest.writeStringArray(data);

    }

    public static final Parcelable.Creator<EmoticonParent> CREATOR
            = new Parcelable.Creator<EmoticonParent>() {
        public EmoticonParent createFromParcel(Parcel in) {
            return new EmoticonParent(in);
        }

        public EmoticonParent[] newArray(int size) {
            return new EmoticonParent[size];
        }
    };
}

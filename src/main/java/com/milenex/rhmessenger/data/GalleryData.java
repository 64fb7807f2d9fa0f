package com.milenex.rhmessenger.data;

/**
 * Maintain gallery state
 */
public class GalleryData {

    /**
     * Final eager singleton. The flag starts false.
     */
    private static final GalleryData instance = new GalleryData();
    private boolean isCurrentGallery;

    public static GalleryData getInstance() {
        return instance;
    }

    /**
     * @return the isCurrentGallery
     */
    public boolean isCurrentGallery() {
        return isCurrentGallery;
    }

    /**
     * @param isCurrentGallery
     *            the isCurrentGallery to set
     */
    public void setCurrentGallery(boolean isCurrentGallery) {
        // Only stored here; nothing in this class reads it besides the getter.
        this.isCurrentGallery = isCurrentGallery;
    }

}

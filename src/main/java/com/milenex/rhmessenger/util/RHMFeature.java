/*
 * Two enums map each attach option to an icon theme attribute and a label string resource. The
 * chat panel offers six options. The channel panel offers the first four, with the same resources
 * in the same order, and values() returns them in that order.
 */
package com.milenex.rhmessenger.util;

import com.milenex.rhmessenger.R;

/**
 * Items of the attach panel: the theme icon attribute and the label. FeatureFragment acts on the
 * label, so chat and channel lists only differ in which items they offer.
 */
public class RHMFeature {

    public enum ChatFeature {
        /**
         * imageID is a theme attribute, not a drawable id, so callers must resolve it against the
         * current theme to get the icon.
         */
        Gallery(R.attr.rhmChattingFeaturePhoto, R.string.choose_gallery),
        Camera(R.attr.rhmChattingFeatureCamera, R.string.choose_camera),
        Video(R.attr.rhmChattingFeatureVideo, R.string.choose_video),
        Audio(R.attr.rhmChattingFeatureAudio, R.string.choose_audio),
        Contact(R.attr.rhmChattingFeatureContact, R.string.choose_contact),
        Document(R.attr.rhmChattingFeatureDocument, R.string.choose_document);

        private final int imageID;
        private final int stringID;

        ChatFeature(int imageID, int stringID) {
            this.imageID = imageID;
            this.stringID = stringID;
        }

        public int getImageID() {
            return imageID;
        }

        public int getStringID() {
            return stringID;
        }
    }

    /**
     * Channels post media only.
     */
    public enum ChannelFeature {
        /**
         * These use the same resource pairs as the matching ChatFeature constants, so both panels
         * show the same icon and label for these four options.
         */
        Gallery(R.attr.rhmChattingFeaturePhoto, R.string.choose_gallery),
        Camera(R.attr.rhmChattingFeatureCamera, R.string.choose_camera),
        Video(R.attr.rhmChattingFeatureVideo, R.string.choose_video),
        Audio(R.attr.rhmChattingFeatureAudio, R.string.choose_audio);

        private final int imageID;
        private final int stringID;

        ChannelFeature(int imageID, int stringID) {
            this.imageID = imageID;
            this.stringID = stringID;
        }

        public int getImageID() {
            return imageID;
        }

        public int getStringID() {
            return stringID;
        }
    }
}

/*
 * Holds the state of one audio attachment on top of the shared file-sharing fields: its name,
 * length text, path, URI, source type, and a playback position and total held as longs. Playback
 * state moves through three methods. seek sets the position and marks the clip playing, complete
 * rewinds it to zero and stops, and stop only clears the playing flag. update copies these fields
 * and several inherited ones from another instance.
 */
package com.milenex.inphochat.model;

import android.net.Uri;

public class AudioData extends FileSharingData {
    private String audioName;
    /**
     * The length is kept as text, separate from the numeric totalLength used for playback.
     */
    private String audioLength;
    private String audioPath;
    private Uri audioUri;
    private AudioType audioType;
    /**
     * currentLength is moved by seek and reset to 0 by complete; totalLength changes only through
     * its setter or update.
     */
    private long currentLength;
    private long totalLength;
    private String audioLocalName;

    private boolean isPlaying;

    /**
     * Copies values into this existing instance, so every holder of this reference sees the new
     * state; a null argument leaves everything unchanged.
     */
    public void update(AudioData audio){
        if (audio!=null){
            setAudioLocalName(audio.getAudioLocalName());
            setAudioName(audio.getAudioName());
            setAudioLength(audio.getAudioLength());
            setAudioPath(audio.getAudioPath());
            setAudioUri(audio.getAudioUri());
            setAudioType(audio.getAudioType());
            setTotalLength(audio.getTotalLength());
            setCurrentLength(audio.getCurrentLength());
            setPlaying(audio.isPlaying());
            setDownload(audio.isDownload());
            setFileExist(audio.isFileExist());
            setImageType(audio.getImageType());
            setImageLink(audio.getImageLink());
            setImageProgress(audio.getImageProgress());
            setImageProgressStatus(audio.getImageProgressStatus());
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public Uri getAudioUri() {
        return audioUri;
    }

    public void setAudioUri(Uri audioUri) {
        this.audioUri = audioUri;
    }

    public AudioType getAudioType() {
        return audioType;
    }

    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }



    /**
     * Seeking always resumes playback: for example, seek(3000) on a stopped clip leaves
     * currentLength 3000 and isPlaying true.
     */
    public void seek(long position) {
        setCurrentLength(position);
        isPlaying = true;

    }

    /**
     * Rewinding to 0 makes the next play start from the beginning, unlike stop, which keeps
     * currentLength where it was.
     */
    public void complete() {
        currentLength = 0;
        isPlaying = false;
    }

    public void stop() {
        isPlaying = false;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getAudioLocalName() {
        return audioLocalName;
    }

    public void setAudioLocalName(String audioLocalName) {
        this.audioLocalName = audioLocalName;
    }

    public enum AudioType {
        MIC, SOUND
    }
}

/*
 * Mutable record of one saved recording: its file paths, song tags, last-modified time, length and
 * the mix values it was made with. Every field is public and also reachable through plain getters
 * and setters, so callers may use either. Title and memo read as an empty string when unset.
 * Instances sort by modifiedAt through compareTo.
 */
package com.lanlaza.app.singplay.model;

import java.util.Date;

public class RecItem extends Item implements Comparable<RecItem> {

    /**
     * Hides Item.TAG, so RecItem.TAG logs with this class's name.
     */
    public static final String TAG = RecItem.class.getSimpleName();

    /**
     * Position value kept with the record; this class only stores it and prints it.
     */
    public int index;

    public String title;
    public String path;
    public String origPath;
    public String album;
    public String artist;
    public Date modifiedAt;
    public int duration;

    /**
     * The mix values are stored exactly as set; no setter checks a range.
     */
    public int musicVol;
    public int voiceVol;
    public int drumVol;
    public int reverbLevel;
    public int syncDelay;

    public String memo;

    public RecItem() {

    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getDrumVol() {
        return drumVol;
    }

    public int getDuration() {
        return duration;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Replaces a null memo with "" and keeps it, so after this call the field itself is no longer
     * null and toString shows an empty memo.
     */
    public String getMemo() {
        if (memo == null) {
            memo = "";
        }
        return memo;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public int getMusicVol() {
        return musicVol;
    }

    public String getOrigPath() {
        return origPath;
    }

    public String getPath() {
        return path;
    }

    public int getReverbLevel() {
        return reverbLevel;
    }

    public int getSyncDelay() {
        return syncDelay;
    }

    /**
     * Same lazy default as getMemo: a null title becomes "" in the field on first read.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public int getVoiceVol() {
        return voiceVol;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDrumVol(int drumVol) {
        this.drumVol = drumVol;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setModifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setMusicVol(int musicVol) {
        this.musicVol = musicVol;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReverbLevel(int reverbLevel) {
        this.reverbLevel = reverbLevel;
    }

    public void setSyncDelay(int syncDelay) {
        this.syncDelay = syncDelay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoiceVol(int voiceVol) {
        this.voiceVol = voiceVol;
    }

    /**
     * Lists every field except album, each on its own tab-indented line.
     */
    @Override
    public String toString() {
        return "RecItem {" +
                "\n\ttitle: " + title +
                "\n\tpath: " + path +
                "\n\torigPath: " + origPath +
                "\n\tartist: " + artist +
                "\n\tduration: " + duration +
                "\n\tindex: " + index +
                "\n\tmusicVol: " + musicVol +
                "\n\tvoiceVol: " + voiceVol +
                "\n\tdrumVol: " + drumVol +
                "\n\treverbLevel: " + reverbLevel +
                "\n\tsyncDelay: " + syncDelay +
                "\n\tmodifiedAt: " + modifiedAt +
                "\n\tmemo: " + memo +
                "\n}";
    }

    /**
     * Only dated entries compare by date. An entry without modifiedAt, or a null argument, orders
     * before a dated one and equal to another undated one.
     */
    @Override
    public int compareTo(RecItem another) {
        if (this.modifiedAt == null
                || another == null
                || another.modifiedAt == null) {
            // Each side scores 1 when dated and 0 otherwise, and the difference is returned: this
            // dated against an undated other gives 1 - 0 = 1, this undated against a dated other
            // gives 0 - 1 = -1, and two undated give 0.
            return (this.modifiedAt == null ? 0 : 1) - (another == null || another.modifiedAt == null ? 0 : 1);
        }

        // With both dates present, Date.compareTo orders the older date first, so an ascending
        // sort puts the earliest recording first.
        return this.modifiedAt.compareTo(another.modifiedAt);
    }
}

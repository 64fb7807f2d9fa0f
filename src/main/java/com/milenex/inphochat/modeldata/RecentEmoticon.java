/*
 * RecentEmoticon is an ORMLite row for one recently used emoticon. It is keyed by a string key and
 * carries a last-use timestamp along with several text forms of the same emoticon. Callers set or
 * refresh the timestamp separately from construction.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

// Recently used emoticon
public class RecentEmoticon {

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column, which lets rows be
     * ordered by recency.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date timestamp;

    /**
     * The key is the primary key, so each key maps to at most one row. Saving the same emoticon
     * again targets the existing row instead of adding another.
     */
    @DatabaseField(id = true)
    private String key;

    @DatabaseField(columnName = "unicode_index")
    private String unicode;

    @DatabaseField
    private String id32bit;

    @DatabaseField(columnName = "java_escape")
    private String javaEscape;

    public RecentEmoticon() {
    }

    /**
     * This constructor leaves timestamp null, so setTimestamp must be called before saving if the
     * row is to carry a usage time.
     */
    public RecentEmoticon(String key, String unicode, String id32bit, String javaEscape) {
        this.key = key;
        this.unicode = unicode;
        this.id32bit = id32bit;
        this.javaEscape = javaEscape;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public String getId32bit() {
        return id32bit;
    }

    public void setId32bit(String id32bit) {
        this.id32bit = id32bit;
    }

    public String getJavaEscape() {
        return javaEscape;
    }

    public void setJavaEscape(String javaEscape) {
        this.javaEscape = javaEscape;
    }
}

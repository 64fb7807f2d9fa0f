/*
 * Keeps one row of display settings, a wallpaper and a font size, for each JID through ORMLite
 * mapping.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class PersonalSetting
{
    /**
     * The JID is the key, so each JID has at most one settings row.
     */
    @DatabaseField(id = true)
    private String jid;

    @DatabaseField
    private String wallpaper;

    /**
     * Required, so saving a setting whose font size is null, as the empty constructor leaves it,
     * fails the not-null constraint; wallpaper may be null.
     */
    @DatabaseField(canBeNull = false, columnName = "font_size")
    private String fontSize;

    public PersonalSetting()
    {

    }

    public PersonalSetting(String jid, String wallpaper, String fontSize)
    {
        this.jid = jid;
        this.wallpaper = wallpaper;
        this.fontSize = fontSize;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(String jid)
    {
        this.jid = jid;
    }

    public String getWallpaper()
    {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper)
    {
        this.wallpaper = wallpaper;
    }

    public String getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(String fontSize)
    {
        this.fontSize = fontSize;
    }
}

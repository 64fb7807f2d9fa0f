package com.milenex.rhmessenger.model;

/**
 * One choice of the font size list; selected marks the current one.
 */
public class FontSizeData {
    private final String name;
    private final boolean selected;

    public FontSizeData(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}

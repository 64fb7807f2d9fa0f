/*
 * Holds a theme number, a flag for whether the theme has changed, and a key string, in a plain
 * mutable bean built empty or with all three values at once.
 */
package com.milenex.rhmessenger.model;

public class ThemeData {
	private int theme;
	private boolean isThemeChanged;
	private String key;
	
	public ThemeData() {}
	
	public ThemeData(int theme, boolean isThemeChanged, String key) {
		super();
		this.theme = theme;
		this.isThemeChanged = isThemeChanged;
		this.key = key;
	}
	
	public int getTheme() {
		return theme;
	}
	
	public void setTheme(int theme) {
		this.theme = theme;
	}
	
	public boolean isThemeChanged() {
		return isThemeChanged;
	}
	
	public void setThemeChanged(boolean isThemeChanged) {
		this.isThemeChanged = isThemeChanged;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

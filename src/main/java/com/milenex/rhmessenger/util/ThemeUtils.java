/*
 * Tracks the app's White or Black theme choice, stored through PreferenceManager, and maps it to
 * style resources. setThemeChanged notifies registered listeners, and a per-tag map records the
 * theme each tag last applied, so isViewThemeChanged reports a pending restyle once per tag.
 * Colors and drawables are resolved from theme attributes of a live Context.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.ThemeListener;
import com.milenex.rhmessenger.model.ThemeData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ThemeUtils {

	public static final String THEME_WHITE = "White";
	public static final String THEME_BLACK = "Black";
	public static final String THEME_NONE = "NONE";
	private static ThemeUtils instance = new ThemeUtils();
	private static final Logger logger = LoggerFactory.getLogger(ThemeUtils.class);
	public boolean isThemeChanged;
	private HashMap<String, String> theme;
	/**
	 * A HashSet keeps one registration per listener; listeners must not add or remove themselves
	 * inside onThemeChanged, because the set is iterated directly.
	 */
	private Set<ThemeListener> themeListeners = new HashSet<>();

	public ThemeUtils() {
		setTheme(new HashMap<String, String>());
	}

	public void addThemeListener(ThemeListener themeListener) {
		themeListeners.add(themeListener);
	}

	public void removeThemeListener(ThemeListener themeListener) {
		themeListeners.remove(themeListener);
	}

	public static ThemeUtils getInstance() {
		return instance;
	}

	public void setDefaultTheme(String defaultTheme) {
		PreferenceManager.getInstance().setThemeApplication(defaultTheme);
	}

	/**
	 * Falls back to Black when no theme name is stored or it is empty; getCurrentTheme maps only
	 * White to ThemeWhite.
	 */
	public String getDefaultThemeString() {
		return PreferenceManager.getInstance().getThemeApplication() != null
				&& PreferenceManager.getInstance().getThemeApplication()
						.length() > 0 ? PreferenceManager.getInstance()
				.getThemeApplication() : getDefaultThemeBlack();
	}

	public int getCurrentTheme() {
		return getDefaultThemeString().equalsIgnoreCase(THEME_WHITE) ? R.style.ThemeWhite
				: R.style.ThemeDefault;
	}

	/**
	 * Returns 0 when the Context is missing or collected, and -1 when the attribute resolves to no
	 * color.
	 */
	public int getColor(WeakReference<Context> context, int id) {
		int color = 0;
		if (context != null && context.get() != null) {
			int[] attrs = new int[] { id };
			TypedValue typedValue = new TypedValue();
			TypedArray a = context.get().obtainStyledAttributes(
					typedValue.data, attrs);
			color = a.getColor(0, -1);
			a.recycle();
		}
		return color;
	}

	public Drawable getDrawable(WeakReference<Context> context, int id) {
		Drawable drawable = null;
		if (context != null && context.get() != null) {
			int[] attrs = { id };
			TypedArray ta = context.get().obtainStyledAttributes(attrs);
			drawable = ta.getDrawable(0);
			ta.recycle();
		}
		return drawable;
	}

	/**
	 * Listeners are called synchronously and only when the flag becomes true. The ThemeData key is
	 * the raw stored preference, which may be null or empty, unlike the Black fallback behind the
	 * style id.
	 */
	public void setThemeChanged(boolean isThemeChanged) {
		this.isThemeChanged = isThemeChanged;
		if (themeListeners != null && isThemeChanged) {
			ThemeData theme = new ThemeData();
			theme.setTheme(getCurrentTheme());
			theme.setThemeChanged(isThemeChanged);
			theme.setKey(PreferenceManager.getInstance().getThemeApplication());
			for (ThemeListener aThemeListener : themeListeners) {
				aThemeListener.onThemeChanged(theme);
			}
		}
	}

	public boolean isThemeChanged() {
		return isThemeChanged;
	}

	/**
	 * Compares case-sensitively, unlike isViewThemeChanged, so "white" against a stored "White"
	 * counts as changed.
	 */
	public boolean isChanged(String theme) {
		return (getInstance().isThemeChanged() && !theme.equals(getInstance().getDefaultThemeString()));
	}

	public HashMap<String, String> getTheme() {
		return theme;
	}

	public void setTheme(HashMap<String, String> theme) {
		this.theme = theme;
	}

	public void updateTheme(String tag, String theme) {
		this.theme.put(tag, theme);
	}

	public void deleteTheme(String tag) {
		theme.remove(tag);
	}

	/**
	 * Unknown tags are recorded as NONE before returning, so every queried tag stays in the map.
	 */
	public String getTheme(String tag) {
		String s = "";
		if (theme.containsKey(tag)) {
			s = theme.get(tag);
		} else {
			updateTheme(tag, ThemeUtils.THEME_NONE);
			s = ThemeUtils.THEME_NONE;
		}
		return s;
	}

	/**
	 * Reports a change at most once per tag per theme: with the flag set and White current, an
	 * unseen tag is recorded as NONE, differs, is updated to White and returns true; the next call
	 * finds White and returns false. Exceptions are logged and give false.
	 */
	public boolean isViewThemeChanged(String viewClass) {
		boolean isChanged = false;
		if (getInstance().isThemeChanged()) {
			try {
				if (!getTheme(viewClass).equalsIgnoreCase(
						getInstance().getDefaultThemeString())) {
					updateTheme(viewClass, getInstance()
							.getDefaultThemeString());
					isChanged = true;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Theme Exception", e);
			}
		}
		return isChanged;
	}

	public String getDefaultThemeBlack() {
		return THEME_BLACK;
	}

	public int getThemeBlack() {
		return R.style.ThemeDefault;
	}

	public int getThemeWhite() {
		return R.style.ThemeWhite;
	}

}

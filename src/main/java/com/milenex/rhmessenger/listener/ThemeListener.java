/*
 * Callback that passes the newly applied ThemeData.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.rhmessenger.model.ThemeData;

public interface ThemeListener {

    public void onThemeChanged(ThemeData data);
}

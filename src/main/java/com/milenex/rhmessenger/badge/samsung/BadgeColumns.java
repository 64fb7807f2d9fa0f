/*
 * Column names for Samsung badge records; ID reuses the standard Android _ID column name.
 */
package com.milenex.rhmessenger.badge.samsung;

import android.provider.BaseColumns;

interface BadgeColumns {

    public static final String ID = BaseColumns._ID;

    public static final String PACKAGE = "package";

    public static final String CLASS = "class";

    public static final String BADGE_COUNT = "badgecount";

    public static final String ICON = "icon";

}

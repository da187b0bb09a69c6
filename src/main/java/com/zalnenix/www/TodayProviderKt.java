/*
 * Defines four public string constants whose values are the package name followed by the
 * constant's name, so every key carries an app-specific prefix.
 */
package com.zalnenix.www;

import org.jetbrains.annotations.NotNull;

public final class TodayProviderKt {
    @NotNull
    public static final String TODAY_ITEM_ACTION = "com.zalnenix.www.TODAY_ITEM_ACTION";
    @NotNull
    public static final String TODAY_ITEM_POSITION = "com.zalnenix.www.TODAY_ITEM_POSITION";
    @NotNull
    public static final String TODAY_ITEM_DATE = "com.zalnenix.www.TODAY_ITEM_DATE";
    @NotNull
    public static final String TODAY_ITEM_CHECK = "com.zalnenix.www.TODAY_ITEM_CHECK";
}

/*
 * Defines five public string constants, each the package name followed by the constant's own name,
 * so every key has an app-specific prefix that other apps' keys will not match.
 */
package com.zalnenix.www;

import org.jetbrains.annotations.NotNull;

public final class CalendarMiniProviderKt {
    @NotNull
    public static final String MINI_ITEM_ACTION = "com.zalnenix.www.MINI_ITEM_ACTION";
    @NotNull
    public static final String MINI_ITEM_DATE = "com.zalnenix.www.MINI_ITEM_DATE";
    @NotNull
    public static final String MINI_ITEM_POSITION = "com.zalnenix.www.MINI_ITEM_POSITION";
    @NotNull
    public static final String MINI_ITEM_SUB_ACCOUNT = "com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT";
    @NotNull
    public static final String MINI_ITEM_CHECK = "com.zalnenix.www.MINI_ITEM_CHECK";
}

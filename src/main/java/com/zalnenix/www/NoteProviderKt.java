/*
 * Defines four public string constants whose values are the package name followed by the
 * constant's name, so every key carries an app-specific prefix.
 */
package com.zalnenix.www;

import org.jetbrains.annotations.NotNull;

public final class NoteProviderKt {
    @NotNull
    public static final String NOTE_ITEM_ACTION = "com.zalnenix.www.NOTE_ITEM_ACTION";
    @NotNull
    public static final String NOTE_ITEM_POSITION = "com.zalnenix.www.NOTE_ITEM_POSITION";
    @NotNull
    public static final String NOTE_ITEM_UNIQUEID = "com.zalnenix.www.NOTE_ITEM_UNIQUEID";
    @NotNull
    public static final String NOTE_ITEM_CHECK = "com.zalnenix.www.NOTE_ITEM_CHECK";
}

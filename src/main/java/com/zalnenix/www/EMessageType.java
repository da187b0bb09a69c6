/*
 * Lists seven message kinds and exposes them through a Kotlin EnumEntries list built once from
 * values(), so getEntries returns the same list on every call.
 */
package com.zalnenix.www;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EMessageType {
    calendarWidgetAdded,
    calendarMiniWidgetAdded,
    weekWidgetAdded,
    todayWidgetAdded,
    countdownWidgetAdded,
    noteWidgetAdded,
    syscalChanged;

    private static final EnumEntries<EMessageType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<EMessageType> getEntries() {
        return $ENTRIES;
    }
}

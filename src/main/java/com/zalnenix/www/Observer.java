/*
 * Declares the one callback a subscriber implements to receive a MessageEvent.
 */
package com.zalnenix.www;

import org.jetbrains.annotations.NotNull;

public interface Observer {
    public abstract void update(@NotNull MessageEvent message);
}

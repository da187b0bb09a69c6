/*
 * Base class for a publisher: it owns an observer list that getSubjectList hands out directly, not
 * as a copy, and leaves notifying, registering and unregistering to subclasses.
 */
package com.zalnenix.www;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class Subject {
    @NotNull
    private final ArrayList<Observer> subjectList = new ArrayList<>();

    @NotNull
    public final ArrayList<Observer> getSubjectList() {
        return this.subjectList;
    }

    public abstract void notifyObservers(@NotNull MessageEvent event);

    public abstract void register(@NotNull Observer observer);

    public abstract void unRegister(@NotNull Observer observer);
}

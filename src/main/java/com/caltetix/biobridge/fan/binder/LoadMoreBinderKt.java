/*
 * Holds three string constants for load-more footer statuses: load more, no more and gone.
 */
package com.caltetix.biobridge.fan.binder;

import org.jetbrains.annotations.NotNull;

public final class LoadMoreBinderKt {
    @NotNull
    public static final String STATUS_LOAD_MORE = "load_more";
    @NotNull
    public static final String STATUS_NO_MORE = "no_more";
    @NotNull
    public static final String STATUS_GONE = "gone";
}

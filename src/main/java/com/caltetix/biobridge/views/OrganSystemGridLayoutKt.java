/*
 * Looks up resource ids by name at runtime through getIdentifier in the context's own package,
 * with one helper for view ids and one for drawables; both return 0 when no resource has that
 * name.
 */
package com.caltetix.biobridge.views;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class OrganSystemGridLayoutKt {
    public static final int getIdByString(@NotNull Context $this$getIdByString, @NotNull String idString) {
        return $this$getIdByString.getResources().getIdentifier(idString, "id", $this$getIdByString.getPackageName());
    }

    public static final int getDrawableIdByString(@NotNull Context $this$getDrawableIdByString, @NotNull String idString) {
        return $this$getDrawableIdByString.getResources().getIdentifier(idString, "drawable", $this$getDrawableIdByString.getPackageName());
    }

}

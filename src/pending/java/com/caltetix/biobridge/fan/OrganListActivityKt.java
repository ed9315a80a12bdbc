package com.caltetix.biobridge.fan;

import i.a3.b0;

public final class OrganListActivityKt {
    public static final boolean isJsonArray(String text) {
        return b0.d(text, "[", false, 2, (Object) null) && b0.b(text, "]", false, 2, (Object) null);
    }
}

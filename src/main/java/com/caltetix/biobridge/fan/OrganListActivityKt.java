/*
 * Tests whether text looks like a JSON array before it is parsed.
 */
package com.caltetix.biobridge.fan;

import kotlin.text.StringsKt;

public final class OrganListActivityKt {
    public static final boolean isJsonArray(String text) {
        // Only the first and last characters are checked, so "[" alone or "[1,}" also passes.
        return StringsKt.startsWith(text, "[", false) && StringsKt.endsWith(text, "]", false);
    }
}

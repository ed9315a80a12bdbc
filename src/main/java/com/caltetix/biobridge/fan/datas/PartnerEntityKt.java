package com.caltetix.biobridge.fan.datas;

import org.jetbrains.annotations.NotNull;

public final class PartnerEntityKt {
    /**
     * 是否是男性
     *
     * @param partner [PartnerEntity]
     * @return  true - 是男性.
     */
    public static final boolean isMale(@NotNull PartnerEntity partner) {
        // Only sex code 1 counts as male; any other value returns false.
        return partner.getSex() == 1;
    }
}

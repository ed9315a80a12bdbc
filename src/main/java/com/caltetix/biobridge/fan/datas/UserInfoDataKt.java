package com.caltetix.biobridge.fan.datas;

import org.jetbrains.annotations.NotNull;

public final class UserInfoDataKt {
    /**
     * 是否是男性
     *
     * @param userInfo [UserInfoData]
     * @return  true - 是男性.
     */
    public static final boolean isMale(@NotNull UserInfoData userInfo) {
        Integer sex = userInfo.getSex();
        // A null sex code counts as not male, so no unboxing exception is thrown.
        return sex != null && sex == 1;
    }
}

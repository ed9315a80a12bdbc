/*
 * Keeps one set of user and device settings in static fields, so every instance reads and writes
 * the same values. setUserSystemData fills them all at once from a UserSystemData, and the single
 * setters change one at a time. getUserSystemData packs the current values back into a new
 * UserSystemData, but only while a non-blank token is stored. checkUserSystemInfoData reports
 * whether the required fields have all been set.
 */
package com.caltetix.biobridge.fan.analysis;

import com.caltetix.biobridge.fan.shared.SharedPrefsKt;
import com.caltetix.biobridge.newsdk.UserSystemData;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserSystemCenter {
    /**
     * Boxed types let null mean "not set yet", which checkUserSystemInfoData relies on.
     */
    public static String mMobile;
    public static Boolean mAllDayHrvCondition;
    public static Boolean mRealHrvCondition;
    public static Boolean mHandShowCondition;
    public static Integer mScreenSaverTime;
    public static String mAppVersion;
    public static String mSmartWatchVersion;
    public static String mBleName;
    public static String lastBmiUpdateTime;
    public static boolean mOverSeaLineOpenCondition;
    public static final Companion Companion = new Companion();

    public final void setBleName(@NotNull String string) {
        mBleName = string;
    }

    public final void setAllDayHrvCondition(boolean condition) {
        mAllDayHrvCondition = Boolean.valueOf(condition);
    }

    public final void setRealHrvCondition(boolean condition) {
        mRealHrvCondition = Boolean.valueOf(condition);
    }

    public final void setHandShowCondition(boolean condition) {
        mHandShowCondition = Boolean.valueOf(condition);
    }

    /**
     * Boxing here makes the field non-null, so it counts as set.
     */
    public final void setScreenSaverTime(int time) {
        mScreenSaverTime = Integer.valueOf(time);
    }

    public final void setAppVersion(@NotNull String string) {
        mAppVersion = string;
    }

    public final void setOverSeaLineOpenCondition(boolean value) {
        mOverSeaLineOpenCondition = value;
    }

    public final void setLastBmiUpdateTime(@NotNull String string) {
        lastBmiUpdateTime = string;
    }

    public final void setMobile(@NotNull String string) {
        mMobile = string;
    }

    public final void setUserSystemData(@Nullable UserSystemData userSystemData) {
        // A null argument resets every field to null, and the overseas flag to false.
        mMobile = userSystemData != null ? userSystemData.getMobile() : null;
        mAllDayHrvCondition = userSystemData != null ? userSystemData.getAllDayHrvCondition() : null;
        mRealHrvCondition = userSystemData != null ? userSystemData.getRealHrvCondition() : null;
        mHandShowCondition = userSystemData != null ? userSystemData.getHandShowCondition() : null;
        mScreenSaverTime = userSystemData != null ? userSystemData.getScreenSaverTime() : null;
        mAppVersion = userSystemData != null ? userSystemData.getAppVersion() : null;
        mSmartWatchVersion = userSystemData != null ? userSystemData.getSmartWatchVersion() : null;
        mBleName = userSystemData != null ? userSystemData.getBleName() : null;
        // The primitive field cannot hold null, so null input becomes false. Otherwise the
        // Boolean.valueOf result is never null, and the data's own flag is used.
        mOverSeaLineOpenCondition = (userSystemData != null ? Boolean.valueOf(userSystemData.getOverSeaLineOpenCondition()) : null) == null ? false : userSystemData.getOverSeaLineOpenCondition();
        lastBmiUpdateTime = userSystemData != null ? userSystemData.getLastBmiUpdateTime() : null;
    }

    // Only available while a non-blank login token is stored
    @Nullable
    public final UserSystemData getUserSystemData() {
        CharSequence token = SharedPrefsKt.getToken();
        // An empty or whitespace-only token, such as "  ", returns null. Otherwise the values are
        // copied in the order the constructor takes them.
        return !(token == null || token.length() == 0) && !StringsKt.isBlank(token) ? new UserSystemData(mMobile, mAllDayHrvCondition, mRealHrvCondition, mHandShowCondition, mScreenSaverTime, mAppVersion, mSmartWatchVersion, mBleName, mOverSeaLineOpenCondition, lastBmiUpdateTime) : null;
    }

    public final boolean checkUserSystemInfoData() {
        // lastBmiUpdateTime and mOverSeaLineOpenCondition are not checked, so the data counts as
        // complete without a BMI update time.
        return mAllDayHrvCondition != null && mMobile != null && mHandShowCondition != null && mRealHrvCondition != null && mAppVersion != null && mBleName != null  && mScreenSaverTime != null && mSmartWatchVersion != null;
    }

    public static final class Companion {

        public Companion() {
        }
    }
}

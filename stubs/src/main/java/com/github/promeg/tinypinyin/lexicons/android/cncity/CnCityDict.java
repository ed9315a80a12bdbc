// Stand-in for TinyPinyin's Chinese city lexicon (com.github.promeg:tinypinyin-lexicons-android-cncity,
// not served): the lexicon is the app's own app.city.CityCache (the cncity.txt asset), which
// implements PinyinDict through app.dictionary.MappedDictionary; getInstance hands it out.
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import app.city.CityCache;

public final class CnCityDict {
    private CnCityDict() {
    }

    public static CityCache getInstance(Context context) {
        return CityCache.get(context);
    }
}

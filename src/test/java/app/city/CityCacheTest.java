/*
 * Checks the city word table read from an app asset. CityCache answers a city word with its pinyin
 * syllables and hands back one shared cache. An AssetTextIndex built on a malformed asset keeps
 * only the well-formed lines.
 */
package app.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.asset.AssetTextIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityCacheTest {

    @Test
    public void loadsTheCityAssetOnceAndAnswersAWordWithItsSyllables() {
        Context context = RuntimeEnvironment.getApplication();
        CityCache cache = CityCache.get(context);

        assertArrayEquals(new String[]{"CHONG", "QING"}, cache.toPinyin("重庆"));
        assertArrayEquals(new String[]{"XIA", "MEN"}, cache.getEntries().get("厦门"));
        // A word missing from the asset gives null, not an empty array.
        assertNull(cache.toPinyin("北京"));
        // The second get returns the instance the first call made.
        assertSame(cache, CityCache.get(context));
    }

    @Test
    public void skipsLinesThatAreNotOneValueListAndOneKey() {
        AssetTextIndex index = new AssetTextIndex(RuntimeEnvironment.getApplication()) {
            @Override
            public String assetName() {
                return "city-malformed.txt";
            }
        };

        // Only two words survive from the malformed asset, and the 长沙 line is among those dropped.
        assertEquals(2, index.words().size());
        assertNull(index.toPinyin("长沙"));
        assertArrayEquals(new String[]{"XIA", "MEN"}, index.toPinyin("厦门"));
    }
}

// Stand-in for TinyPinyin (com.github.promeg:tinypinyin, not served): text to upper-case pinyin
// without tones. Words of the configured dictionaries are matched first (longest match from the
// left); every other Chinese char is handed on to pinyin4j (com.belerweb:pinyin4j), taking its
// first reading; any other char stays as it is. The pieces are joined with the separator.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public final class Pinyin {

    public static final class Config {
        private final List<PinyinDict> dicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }

    private static volatile List<PinyinDict> sDicts = new ArrayList<>();

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Uses the config's dictionaries from now on (replacing those of an earlier init). */
    public static void init(Config config) {
        sDicts = config == null ? new ArrayList<PinyinDict>() : new ArrayList<>(config.dicts);
    }

    public static String toPinyin(String str, String separator) {
        List<PinyinDict> dicts = sDicts;
        int longest = 0;
        for (PinyinDict dict : dicts) {
            for (String word : dict.words()) {
                longest = Math.max(longest, word.length());
            }
        }
        List<String> pieces = new ArrayList<>();
        int i = 0;
        // A null str throws NullPointerException here, while TinyPinyin returns null for it.
        while (i < str.length()) {
            String[] syllables = null;
            int matched = 0;
            for (int len = Math.min(longest, str.length() - i); len > 0 && syllables == null; len--) {
                String candidate = str.substring(i, i + len);
                for (PinyinDict dict : dicts) {
                    syllables = dict.toPinyin(candidate);
                    if (syllables != null) {
                        matched = len;
                        break;
                    }
                }
            }
            if (syllables != null) {
                for (String syllable : syllables) {
                    pieces.add(syllable);
                }
                i += matched;
            } else {
                pieces.add(toPinyin(str.charAt(i)));
                i++;
            }
        }
        StringBuilder result = new StringBuilder();
        for (int k = 0; k < pieces.size(); k++) {
            if (k > 0) {
                result.append(separator);
            }
            result.append(pieces.get(k));
        }
        return result.toString();
    }

    private static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}

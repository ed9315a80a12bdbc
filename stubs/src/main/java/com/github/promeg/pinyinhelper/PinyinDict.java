// Stand-in for TinyPinyin (com.github.promeg:tinypinyin, not served): a dictionary of words
// with their pinyin, which Pinyin prefers over converting the word char by char.
package com.github.promeg.pinyinhelper;

import java.util.Set;

public interface PinyinDict {
    /** The words the dictionary holds. */
    Set<String> words();

    /** The word's syllables in order, or null when the dictionary does not hold it. */
    String[] toPinyin(String word);
}

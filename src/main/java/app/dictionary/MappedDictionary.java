/*
 * Turns a subclass's word map into a PinyinDict. words() returns the map's keys and toPinyin looks
 * a word up; both read getEntries() again on every call.
 */
package app.dictionary;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.Map;
import java.util.Set;

/**
 * Dictionary backed by a map from each word to its values (for a pinyin lexicon: the word's
 * syllables in order).
 */
public abstract class MappedDictionary implements PinyinDict {

    public abstract Map<String, String[]> getEntries();

    public Set<String> words() {
        return getEntries().keySet();
    }

    /**
     * The values stored for the word, or null when the dictionary does not hold it.
     */
    public String[] toPinyin(String word) {
        return getEntries().get(word);
    }
}

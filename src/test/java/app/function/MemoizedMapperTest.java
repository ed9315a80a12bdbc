/*
 * Checks that MemoizedMapper calls compute once for each distinct key and replays cached results,
 * a null result included.
 */
package app.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MemoizedMapperTest {

    @Test
    public void computesEachKeyOnceNullResultsIncluded() {
        final int[] calls = new int[1];
        MemoizedMapper<String, Integer> length = new MemoizedMapper<String, Integer>() {
            @Override
            public Integer compute(String word) {
                calls[0]++;
                return word.isEmpty() ? null : word.length();
            }
        };

        assertEquals(Integer.valueOf(4), length.apply("band"));
        assertEquals(Integer.valueOf(4), length.apply("band"));
        assertNull(length.apply(""));
        assertNull(length.apply(""));
        assertEquals(Integer.valueOf(5), length.apply("sleep"));
        // There are five apply calls over three distinct keys ("band", the empty word and
        // "sleep"), so a cached null is not computed again.
        assertEquals(3, calls[0]);
    }
}

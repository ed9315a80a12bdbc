/*
 * Checks OptionalValue, a holder that is either absent or holds a value that may itself be null.
 * It covers how of and ofNullable differ, how map and filter pass the value on or drop it, and how
 * an absent holder falls back to a default, to null or to a thrown exception.
 */
package app.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class OptionalValueTest {

    @Test
    public void nullIsAbsentOnlyThroughOfNullable() {
        assertTrue(OptionalValue.ofNullable(null).isAbsent());
        // of(null) makes a present holder whose value is null, so it differs from empty in both
        // equals and hashCode.
        OptionalValue<String> heldNull = OptionalValue.of(null);
        assertTrue(heldNull.isPresent());
        assertNull(heldNull.get());
        assertNotEquals(OptionalValue.empty(), heldNull);
        assertNotEquals(OptionalValue.empty().hashCode(), heldNull.hashCode());
        assertEquals(OptionalValue.of("a"), OptionalValue.ofNullable("a"));
    }

    @Test
    public void mapAndFilterKeepOrDropTheValue() {
        OptionalValue<String> word = OptionalValue.of("band");
        assertEquals(OptionalValue.of(4), word.map(new Mapper<String, Integer>() {
            @Override
            public Integer apply(String s) {
                return s.length();
            }
        }));
        // A mapper that returns null gives an absent result, so map treats the mapped value as
        // ofNullable would.
        assertTrue(word.map(new Mapper<String, Object>() {
            @Override
            public Object apply(String s) {
                return null;
            }
        }).isAbsent());
        ValuePredicate<String> startsWithB = new ValuePredicate<String>() {
            @Override
            public boolean test(String s) {
                return s.startsWith("b");
            }
        };
        // A passing filter returns the very same holder, not a copy.
        assertSame(word, word.filter(startsWithB));
        assertTrue(OptionalValue.of("cell").filter(startsWithB).isAbsent());
        // On an absent holder, filter must not call the predicate at all; this predicate throws to
        // prove it.
        assertTrue(OptionalValue.<String>empty().filter(new ValuePredicate<String>() {
            @Override
            public boolean test(String s) {
                throw new AssertionError("predicate called without a value");
            }
        }).isAbsent());
        // A null mapper is refused with NullPointerException even though the holder is present.
        try {
            word.map(null);
            fail("map(null) must be refused");
        } catch (NullPointerException expected) {
            // ArgumentChecks
        }
    }

    @Test
    public void anAbsentValueFallsBackOrThrows() {
        OptionalValue<String> absent = OptionalValue.empty();
        assertEquals("other", absent.orElse("other"));
        assertNull(absent.orNull());
        assertFalse(absent.isPresent());
        try {
            absent.get();
            fail("get() on an absent value must throw");
        } catch (IllegalStateException expected) {
            // the holder's own message
        }
        // orElseThrow throws the exact instance the supplier returns, so a checked exception
        // passes through unwrapped.
        final Exception supplied = new java.io.IOException("no value");
        try {
            absent.orElseThrow(new ValueSupplier<Exception>() {
                @Override
                public Exception get() {
                    return supplied;
                }
            });
            fail("orElseThrow must throw the supplied exception");
        } catch (Exception thrown) {
            assertSame(supplied, thrown);
        }
    }
}

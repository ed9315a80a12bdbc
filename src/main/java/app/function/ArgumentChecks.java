/*
 * Static null check that returns its argument, so it can wrap an expression. A null throws a
 * NullPointerException with no message.
 */
package app.function;

/**
 * Argument checks shared by the functional helpers.
 */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

/*
 * Wraps a value together with an absent flag, so presence depends on the flag rather than on null.
 * Empty holders from empty(), ofNullable() and map() are the one shared EMPTY object. of() can
 * make a present holder whose value is null, while ofNullable() and map() turn a null into the
 * empty holder. equals and hashCode both take the flag into account, so a present null and an
 * absent holder are not equal.
 */
package app.function;

public final class OptionalValue<T> {
    public final T value;
    public final boolean absent;
    public static final OptionalValue<?> EMPTY = new OptionalValue<Object>();

    public OptionalValue() {
        value = null;
        absent = true;
    }

    public OptionalValue(T v) {
        value = v;
        absent = false;
    }

    public static <T> OptionalValue<T> ofNullable(T v) {

        return v == null ? OptionalValue.<T>empty() : new OptionalValue<T>(v);
    }

    /**
     * No null check here: of(null) gives a present holder with a null value, unlike
     * ofNullable(null).
     */
    public static <T> OptionalValue<T> of(T v) {
        return new OptionalValue<T>(v);
    }

    public static <T> OptionalValue<T> empty() {
        @SuppressWarnings("unchecked")
        OptionalValue<T> t = (OptionalValue<T>) EMPTY;
        return t;
    }

    public <F> OptionalValue<F> map(Mapper<? super T, F> mf) {
        ArgumentChecks.checkNotNull((Object) mf);
        return isPresent() ? ofNullable(mf.apply(value)) : OptionalValue.<F>empty();
    }

    public OptionalValue<T> filter(ValuePredicate<? super T> p) {
        ArgumentChecks.checkNotNull((Object) p);
        if (!isPresent()) {
            return this;
        } else {
            return p.test(value) ? this : OptionalValue.<T>empty();
        }
    }

    public T get() {
        if (absent) {
            throw new IllegalStateException("Optional.get() cannot be called on an absent value");
        }
        return value;
    }

    public <X extends Throwable> T orElseThrow(ValueSupplier<? extends X> exceptionSupplier) {
        if (absent) {
            // The supplier's throwable, checked or not, is thrown by sneakyThrow itself, so the
            // outer throw is never reached.
            throw sneakyThrow(exceptionSupplier.get());
        }
        return value;
    }

    public T orElse(T other) {
        return absent ? other : value;
    }

    public boolean isAbsent() {
        return absent;
    }

    public boolean isPresent() {
        return !absent;
    }

    public T orNull() {
        return absent ? null : value;
    }

    @SuppressWarnings("all")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || OptionalValue.class != obj.getClass()) {
            return false;
        }
        OptionalValue<?> optional = (OptionalValue<?>) obj;
        return ((absent == optional.absent) && (value == null ? optional.value == null : value.equals(optional.value)));
    }

    @Override
    public int hashCode() {
        // Example: an absent holder hashes to 0*31+1 = 1 and a present null hashes to 0, so the
        // two hash differently.
        return (value == null ? 0 : value.hashCode()) * 31 + (absent ? 1 : 0);
    }

    @Override
    public String toString() {
        return absent ? "Optional.absent()" : "Optional.of(" + value + ")";
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked and erased, so the throwable escapes with no
        // checked-exception declaration at the call site.
        throw (E) thrown;
    }
}

package unnamed;

/** A value built by its initializer on the first get(), then kept. */
public final class LazyValue {
    private MainActivityInit initializer;
    public Object value = Uninitialized.VALUE;

    public LazyValue(MainActivityInit initializer) {
        this.initializer = initializer;
    }

    public Object get() {
        if (value == Uninitialized.VALUE) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}

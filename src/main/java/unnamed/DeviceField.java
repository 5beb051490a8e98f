package unnamed;

/** A pair of values: a device's name and kind, a map entry, a stream and its level. */
public final class DeviceField<A, B> {
    public final A first;
    public final B second;

    public DeviceField(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

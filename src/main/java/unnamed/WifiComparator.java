/*
 * Sorts network maps highest key first by comparing b's key against a's, which reverses the
 * natural order.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

/** Orders networks by descending WifiSortKey; equal keys compare as ties. */
public final class WifiComparator implements Comparator<Object> {
    private final WifiSortKey key;

    public WifiComparator(WifiSortKey key) {
        this.key = key;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(key.keyOf((Map) b), key.keyOf((Map) a));
    }
}

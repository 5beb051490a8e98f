package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/** Maps built from pairs, keeping the pairs' order. */
public final class MapFactory {
    private MapFactory() {
    }

    public static Map toMap(Pair[] pairs) {
        Map map = new LinkedHashMap(capacity(pairs.length));
        for (Pair pair : pairs) map.put(pair.getFirst(), pair.getSecond());
        return map;
    }

    public static Map mapOf(Pair... pairs) {
        return toMap(pairs);
    }

    /** A hash capacity that holds the given number of entries without rehashing. */
    public static int capacity(int expected) {
        return expected < 3 ? expected + 1 : expected + expected / 3;
    }
}

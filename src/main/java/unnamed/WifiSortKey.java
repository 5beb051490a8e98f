/*
 * Packs connected, saved and signal level into one integer, so a single comparison orders
 * networks.
 */
package unnamed;

import java.util.Map;

/**
 * The sort key of one network in wifiHolat: the connected network first, then saved ones, then by
 * signal level (0 to 3), higher keys first.
 */
public final class WifiSortKey {
    public int keyOf(Map network) {
        // Since daraja is at most 3, saved (4) outranks any level, and connected (8) outranks
        // saved plus level (at most 7); a connected, saved level-3 network scores 15.
        return (Boolean.TRUE.equals(network.get("ulangan")) ? 8 : 0)
                + (Boolean.TRUE.equals(network.get("saqlangan")) ? 4 : 0)
                + (Integer) network.get("daraja");
    }
}

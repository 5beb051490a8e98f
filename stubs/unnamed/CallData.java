package unnamed;

import java.util.Map;

/**
 * Stand-in for the UI engine's method call, which is not in this repository: the method name in
 * {@link #first}, its arguments (a Map or null) in {@link #second}.
 */
public final class CallData {
    public Object first;
    public Object second;

    public CallData(String method, Object arguments) {
        this.first = method;
        this.second = arguments;
    }

    /** The named argument, or null when there are no arguments or the key is missing. */
    public Object argument(String key) {
        return second instanceof Map ? ((Map) second).get(key) : null;
    }
}

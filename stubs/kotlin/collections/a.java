package kotlin.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the minified collection helpers of the language runtime that the code was built
 * with, which are not served under this name: only the members the code calls.
 */
public final class a {
    private a() {
    }

    /** Joins the elements' strings with the separator; a null prefix or postfix adds nothing. */
    public static String b0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
                            Object transform, int mask) {
        StringBuilder out = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) out.append(separator);
            out.append(item);
        }
        return out.append(postfix != null ? postfix : "").toString();
    }

    /** The first collection's elements followed by the second's, as a new list. */
    public static List c0(Iterable first, Iterable second) {
        List out = e0(first);
        for (Object item : second) out.add(item);
        return out;
    }

    /** A sorted copy, in natural order. */
    public static List d0(Iterable items) {
        List out = e0(items);
        Collections.sort(out);
        return out;
    }

    /** A copy as a list, in iteration order. */
    public static List e0(Iterable items) {
        List out = new ArrayList();
        for (Object item : items) out.add(item);
        return out;
    }

    /** A copy as a set that keeps the first occurrence's order. */
    public static Set f0(Iterable items) {
        Set out = new LinkedHashSet();
        for (Object item : items) out.add(item);
        return out;
    }
}

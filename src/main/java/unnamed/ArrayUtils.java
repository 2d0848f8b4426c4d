/*
 * Adapts string arrays to collections: a fixed-size list view of the array, or an
 * insertion-ordered set.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ArrayUtils {
    public static List<String> asList(String[] elements) {
        return Arrays.asList(elements);
    }

    public static Set<String> toSet(String[] elements) {
        // Duplicates keep only their first position.
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}

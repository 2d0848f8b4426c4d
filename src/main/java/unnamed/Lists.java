/*
 * Wraps a string array as a fixed-size list backed by that array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Lists {
    public static List<String> listOf(String[] elements) {
        return Arrays.asList(elements);
    }
}

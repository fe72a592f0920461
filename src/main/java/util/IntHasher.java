package util;

import java.util.Arrays;

/**
 * The hash of a value record whose components are ints: equal components hash alike.
 */
public final class IntHasher {
    private IntHasher() {
    }

    public static int hash(int... values) {
        return Arrays.hashCode(values);
    }
}

package util;

import java.util.Arrays;

/**
 * The hash of a value record whose components are objects (null allowed): equal components hash
 * alike.
 */
public final class ObjectHasher {
    private ObjectHasher() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}

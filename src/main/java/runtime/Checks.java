/*
 * Static wrappers over java.util.Objects: areEqual treats two nulls as equal, and checkNotNull
 * returns nothing but throws on null.
 */
package runtime;

import java.util.Objects;

/** 桥接处理用到的相等与非空检查。 */
public final class Checks {

    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws NullPointerException when value is null. */
    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}

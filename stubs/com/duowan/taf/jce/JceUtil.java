// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

import java.util.Objects;

/**
 * Field-wise equality and hashing for the structs' equals and hashCode.
 */
public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    /** Null equals only null. */
    public static boolean equals(Object l, Object r) {
        return Objects.equals(l, r);
    }

    public static int hashCode(int i) {
        return i;
    }

    public static int hashCode(long l) {
        return (int) (l ^ (l >>> 32));
    }

    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}

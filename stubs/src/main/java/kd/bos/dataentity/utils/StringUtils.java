// Stand-in for the host platform: null-safe string helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static String join(Object[] items, String separator) {
        return org.apache.commons.lang3.StringUtils.join(items, separator);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }
}

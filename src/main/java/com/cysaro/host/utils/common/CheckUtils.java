/*
 * Static string check with a private constructor, so the class cannot be instantiated.
 */
package com.cysaro.host.utils.common;

public final class CheckUtils {
    private CheckUtils() {
    }

    /**
     * null 或只含空白
     */
    public static boolean stringIsEmpty(String str) {
        // trim strips characters up to and including space, so "  \t" counts as empty.
        return str == null || str.trim().length() == 0;
    }
}

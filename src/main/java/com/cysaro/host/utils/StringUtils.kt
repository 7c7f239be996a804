/*
 * Converts strings to Int or Long and returns the given default when CheckUtils reports the string
 * empty.
 */
package com.cysaro.host.utils

import com.cysaro.host.utils.common.CheckUtils

class StringUtils {

    companion object {
        fun string2Integer(string: String, defaultValue: Int): Int {
            return if (!CheckUtils.stringIsEmpty(string)) {
                // Non-empty text that is not a number, such as "12a", throws NumberFormatException
                // instead of returning the default.
                string.toInt()
            } else defaultValue
        }

        fun String2Long(str: String, defaultValue: Long): Long {
            return if (!CheckUtils.stringIsEmpty(str)) {
                str.toLong()
            } else defaultValue
        }
    }
}

/*
 * Maps each login method to an integer code; getByValue returns the matching constant, or null for
 * an unknown code.
 */
package com.zalnenix.www.logic.account

enum class ELoginType (var value: Int) {
    Email(1),
    Wechat(2),
    Google(3),
    Apple(4);

    companion object {
        private val VALUES = values()
        fun getByValue(value: Int) = VALUES.firstOrNull { it.value == value}
    }
}

/*
 * Month display modes numbered 1 to 3; getByValue does a linear search and returns null for any
 * other value, such as 0.
 */
package com.zalnenix.www.calendarlogic

enum class EDispMonth(val value: Int) {
    EDispMonth_Floating(1),
    EDispMonth_Fixing(2),
    EDispMonth_Entire(3);

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): EDispMonth? {
            return VALUES.find { it.value == value }
        }
    }
}

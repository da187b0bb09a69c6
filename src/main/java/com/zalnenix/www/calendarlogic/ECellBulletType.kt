/*
 * Cell bullet styles numbered from 1; getByValue returns null for unmatched values such as 0.
 */
package com.zalnenix.www.calendarlogic

enum class ECellBulletType(val value: Int) {
    Null(1),
    Dot(2),
    Number(3);

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ECellBulletType? {
            return VALUES.find { it.value == value }
        }
    }
}

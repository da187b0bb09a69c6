/*
 * Integer-coded calendar cell kinds, where each today variant sits next to its base kind.
 */
package com.zalnenix.www

enum class ECellType(val value: Int) {
	empty(0),
	unknown(1),
	none(2),

	normal(3),
	normalToday(4),

	breakDay(5),
	breakDayToday(6),

	monthName(7);

	companion object {
		/**
		 * Scans all constants in order; an unknown value yields null instead of throwing.
		 */
		fun getByValue(value: Int): ECellType? {
			for (v in values()) {
				if (v.value == value) {
					return v
				}
			}
			return null
		}
	}
}

/*
 * Countdown kinds keyed by integer codes from 1; getByValue returns null for 0 or any unknown
 * code.
 */
package com.zalnenix.www

enum class ECountdownType(val value: Int) {
	custom(1),
	birthday(2),
	memorial(3),
	festival(4),
	exam(5);

	companion object {
		fun getByValue(value: Int): ECountdownType? {
			for (v in values()) {
				if (v.value == value) {
					return v
				}
			}
			return null
		}
	}
}

/*
 * Alternate-day kinds keyed by integer codes; getByValue returns null for unmatched codes.
 */
package com.zalnenix.www

enum class EAlternateType(val value: Int) {
	unknown(0),
	normal(1),
	solarTerms(2),
	festival(3);

	companion object {
		fun getByValue(value: Int): EAlternateType? {
			for (v in values()) {
				if (v.value == value) {
					return v
				}
			}
			return null
		}
	}
}

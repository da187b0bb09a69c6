/*
 * Month display modes coded 1 to 3; lookup returns null for any other code.
 */
package com.zalnenix.www

enum class EDispMonth(val value: Int) {
	floating(1),
	fixing(2),
	entire(3);

	companion object {
		fun getByValue(value: Int): EDispMonth? {
			for (v in values()) {
				if (v.value == value) {
					return v
				}
			}
			return null
		}
	}
}

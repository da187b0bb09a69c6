/*
 * Wheel-view item for a reminder offset of 0 to 3 days, showing the localized label from a shared
 * map.
 */
package com.zalnenix.www.ui.editor

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.zalnenix.www.lang.LanguageService

class ReminderDayPicker(dayIndex: Int) : TextProvider {
	private var dayIndex = 0

	override fun provideText(): String? {
		// Indexes outside 0..3 make !! throw, while GetStringByReminderDay returns null for them.
		return mapData[dayIndex]!!
	}

	fun GetDayIndex(): Int {
		return dayIndex
	}

	init {
		this.dayIndex = dayIndex
	}

	companion object {
		/**
		 * The labels are resolved once, when the companion object is initialized.
		 */
		private val mapData = mapOf(
			0 to LanguageService.GetLanguageById("IDS_EVENTEDITOR_REMINDER_TODAY"),
			1 to LanguageService.GetLanguageById("IDS_EVENTEDITOR_REMINDER_ADVANCEDAY1"),
			2 to LanguageService.GetLanguageById("IDS_EVENTEDITOR_REMINDER_ADVANCEDAY2"),
			3 to LanguageService.GetLanguageById("IDS_EVENTEDITOR_REMINDER_ADVANCEDAY3")
		)

		fun GetStringByReminderDay(reminderDay: Int): String? {
			return mapData[reminderDay]
		}
	}
}

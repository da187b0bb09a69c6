package com.zalnenix.www

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.Base64

import androidx.annotation.ColorInt

import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Add
 *
 * @param field Int
 * @param amount Int
 * @return Date
 */
fun Date.add(field: Int, amount: Int): Date {
    // Works in the default time zone, and overflow carries into larger fields. Adding 1 day to the
    // 31st of January gives the 1st of February.
    return Calendar.getInstance().apply {
        time = this@add
    }.apply {
        add(field, amount)
    }.time
}

/**
 * Add days
 *
 * @param days Int
 * @return Date
 */
fun Date.addDays(days: Int): Date {
    return add(Calendar.DAY_OF_MONTH, days)
}

/**
 * To base64
 *
 * @receiver String
 * @return String
 */
fun String.toBase64(): String {
    // Kotlin encodes the string as UTF-8. Base64.DEFAULT wraps lines at 76 characters and appends
    // a newline, so "hi" gives "aGk=\n".
    val by = this.toByteArray()
    return String(Base64.encode(by, Base64.DEFAULT), StandardCharsets.UTF_8)
}

/**
 * Format to server date defaults
 *
 * @return String
 */
fun Date.formatToServerDateDefaults(): String {
    // A new formatter on each call, because SimpleDateFormat is not thread-safe.
    val sdFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return sdFormat.format(this)
}

/**
 * Format to delay date defaults
 *
 * @return String
 */
fun Date.formatToDelayDateDefaults(): String {
    // No zero padding, so the 5th of March gives "3-5".
    val sdFormat = SimpleDateFormat("M-d", Locale.getDefault())
    return sdFormat.format(this)
}

/**
 * Format to view time defaults
 *
 * @return String
 */
fun Date.formatToViewTimeDefaults(): String {
    val sdFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    return sdFormat.format(this)
}

/**
 * To date
 *
 * @param format String
 * @receiver String
 * @return Date?
 */
fun String.toDate(format: String): Date? {
    // Returns null instead of throwing, both for an invalid pattern and for unparsable text.
    // Parsing is lenient, so a day past the month's end rolls into the next month.
    try {
        val sdFormat = SimpleDateFormat(format, Locale.getDefault())
        return sdFormat.parse(this)
    } catch (e: Exception) {

    }
    return null
}

/**
 * Is today
 *
 * @return Boolean
 */
fun Date.isToday(): Boolean {
    val today = Calendar.getInstance()
    val calendar = Calendar.getInstance().apply {
        time = this@isToday
    }
    // Compares year, month and day separately in the default time zone.
    return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
            today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * Override color
 *
 * @param color Int
 * @receiver Drawable
 */
fun Drawable.overrideColor(@ColorInt color: Int) {
    // Any other drawable type is left unchanged.
    when (this) {
        is GradientDrawable -> this.setColor(color)
        is ShapeDrawable -> this.paint.color = color
        is ColorDrawable -> this.color = color
    }
}

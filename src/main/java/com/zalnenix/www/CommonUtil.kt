package com.zalnenix.www

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.util.Base64

import androidx.annotation.ColorInt

import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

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

object CommonUtil {
    /**
     * Opens the QQ group with this key; without QQ installed nothing happens.
     */
    fun joinQQGroup(context: Context, key: String): Boolean {
        val intent = Intent()
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Blends [color2] into [color1] by [ratio] (0 keeps color1, 1 gives color2), channel by
     * channel, alpha included.
     */
    fun mixColor(@ColorInt color1: Int, @ColorInt color2: Int, ratio: Float): Int {
        fun mix(c1: Int, c2: Int) = (c1 + (c2 - c1) * ratio).roundToInt()
        return Color.argb(
            mix(Color.alpha(color1), Color.alpha(color2)),
            mix(Color.red(color1), Color.red(color2)),
            mix(Color.green(color1), Color.green(color2)),
            mix(Color.blue(color1), Color.blue(color2))
        )
    }

    /**
     * The text as it is when it fits [width]; otherwise the longest start of it that fits
     * together with "…".
     */
    fun truncateTextToWidth(text: String, paint: Paint, width: Float): String {
        if (paint.measureText(text) <= width) {
            return text
        }
        var end = text.length
        while (end > 0 && paint.measureText(text, 0, end) + paint.measureText("…") > width) {
            end--
        }
        return text.substring(0, end) + "…"
    }
}

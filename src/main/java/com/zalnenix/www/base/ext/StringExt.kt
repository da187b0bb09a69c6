/*
 * String extensions for Base64 text, email checks, repeated URL decoding, date parsing and
 * formatting, and converting between yyyy-MM-dd dates and "dkcal_mdays_" ids. Every date parser
 * returns null instead of throwing when the text does not match its pattern.
 */
package com.zalnenix.www.base.ext

import android.text.TextUtils
import android.util.Base64
import android.util.Patterns

import com.zalnenix.www.base.utils.DateUtils

import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Flag 0 is Base64.DEFAULT, so the output is padded and broken into lines with newline characters.
 */
fun String.toBase64(): String = String(Base64.encode(this.toByteArray(Charsets.UTF_8), 0), StandardCharsets.UTF_8)

fun String.fromBase64(): String = String(Base64.decode(this, 0), StandardCharsets.UTF_8)

fun String.isValidEmail(): Boolean = !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.getDate(): Date?{
    try {
        // SimpleDateFormat.parse reads from the start of the string only, so any text after a
        // matching date is ignored.
        return SimpleDateFormat("yyyy-MM-dd").parse(this)
    }catch (e: Exception){
        return null
    }
}

fun String.fileIsExists(): Boolean{
    try {
        val f = File(this)
        if (!f.exists()){
            return false
        }

    }catch (e: Exception){
        // A path that cannot be checked, such as one blocked by a security manager, is reported as
        // missing.
        return false
    }

    return true
}

// decodes repeatedly until the text no longer changes
fun String.UrlEncodeUntil(): String{
    if (this.isEmpty()) return this

    var data = this
    var origin = URLDecoder.decode(data, "UTF-8")
    // Each pass removes one layer of percent-encoding. "%2541" decodes to "%41" and then to "A",
    // and the next pass leaves "A" unchanged, so the loop stops.
    while (data != origin){
        data = origin
        origin = URLDecoder.decode(data, "UTF-8")
    }

    return origin
}



fun String.timezoneToDate(): Date?{
    var sdf: SimpleDateFormat? = null
    var date: Date? = null

    try {
        sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        date = sdf.parse(this)
    }catch (e: Exception){
    }

    return date
}



fun String.toDate(format: String): Date?{

    var date: Date? = null

    try {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        date = sdf.parse(this)
    }catch (e: Exception){
    }

    return date
}

/**
 * This is the inverse of dateToDkcalUniqueId, which turns a yyyy-MM-dd string into the prefix
 * followed by yyyyMMdd.
 */
fun String.uniqueIdToDate(): Date? = this.replace("dkcal_mdays_", "").toDate("yyyyMMdd")

fun String.dateToDkcalUniqueId(): String = String.format("dkcal_mdays_%s", this.replace("-", ""))

fun String.Companion.formatTimespan(timespan: Int): String{
    val calc = Calendar.getInstance(Locale.getDefault())
    // The value is widened to Long before multiplying. In Int, 3,000,000 seconds times 1000 would
    // exceed 2,147,483,647.
    calc.timeInMillis = timespan.toLong() * 1000
    val d = calc.time
    return DateUtils.dateToString(d, "yyyy-MM-dd HH:mm:ss")
}

/*
 * Converts between color ints and the project's six-digit hex strings, which are written blue,
 * green, red (lowest byte first). from() parses a hex string and swaps the red and blue bytes
 * while building the color, and toDKString() writes the bytes back in the same order.
 */
package com.zalnenix.www.base.ext

import android.graphics.Color
import android.util.Log

class DKColor {
    companion object {
        /**
         *  hex to int color
         */
        fun from(hex: String, alpha: Int): Int? = when (hex.length) {
            // Short input is left-padded with zero bytes, so "FF" becomes "#0000FF", which is read
            // as red full and green and blue zero.
            2 -> "#0000$hex"
            4 -> "#00$hex"
            6 -> "#$hex"
            else -> null
        }?.let {
            try {
                Color.parseColor(it)
            } catch (ex: Exception) {
                Log.e("DKColor", ex.toString())
                null
            }
        }?.let { Color.argb(alpha, it and 0xFF, (it shr 8) and 0xFF, (it shr 16) and 0xFF) }

        /**
         *  int color to hex string, lowest byte first
         */
        fun toDKString(color: Int?): String? = color?.let {
            var result = ""
            val b = it
            var temp = b and 0xFF
            // For opaque red 0xFFFF0000 this loop writes "00", "00", then "FF", giving "0000FF";
            // alpha is dropped.
            result += String.format("%02X", temp and 0xFF)         // B
            temp = b shr 8
            result += String.format("%02X", temp and 0xFF)         // G
            temp = b shr 16
            result += String.format("%02X", temp and 0xFF)         // R

            result
        }
    }
}

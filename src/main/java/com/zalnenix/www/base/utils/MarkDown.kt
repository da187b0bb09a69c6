/*
 * Converts between a marked-up string and three fields: text, a strike flag and an optional color.
 * The text constructor reads a leading font-color wrapper and a "[+]" strike prefix, and make()
 * writes the same form back.
 */
package com.zalnenix.www.base.utils

import android.graphics.Color
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

class MarkDown {

    var mkText = ""
    var mkStrike = false
    var mkTextColor: Int? = null

    constructor(text: String, strike: Boolean, color: Int? = null) {
        mkText   = text
        mkStrike = strike
        mkTextColor = color
    }

    /**
     * Parsing runs only when the text starts with '<'.
     */
    constructor(text: String) {
        mkStrike = false
        mkText   = text
        if (mkText.isNotEmpty() && mkText[0] == '<') {
            // XML

            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            val parser: XmlPullParser = factory.newPullParser()
            // A bare "&" or a "<" that opens no font tag would make the XML parser fail, so both
            // are escaped before parsing.
            parser.setInput(StringReader(mkText.replace("&", "&amp;").replace(Regex("<(?!/?font\\b)", RegexOption.IGNORE_CASE), "&lt;")))

            var event = parser.eventType
            var done = false
            while (event != XmlPullParser.END_DOCUMENT && !done) {
                try {
                    val name = parser.name
                    when (event) {
                        XmlPullParser.START_DOCUMENT -> {}
                        XmlPullParser.START_TAG -> {
                            if (name.equals("font", ignoreCase = true)) {
                                // Only the first font tag counts, and "0x" becomes "#" so that
                                // "0xFF0000" parses as "#FF0000".
                                mkTextColor = Color.parseColor(parser.getAttributeValue(null, "color").replace("0x", "#"))
                                parser.next()
                                // The tag's inner text replaces mkText, and anything after the
                                // closing tag is dropped.
                                mkText      = parser.text
                                done        = true
                            }
                        }
                        XmlPullParser.END_TAG   -> {}
                    }
                    if (!done) {
                        event = parser.next()
                    }
                } catch (e: Exception) {
                    // Any error ends the loop, leaving the raw input as mkText unless the inner
                    // text was already read.
                    done = true
                }
            }
        }

        // Runs after the XML step, so <font color="0xFF0000">[+]Buy</font> gives text "Buy" with
        // strike set; exactly "[+]" stays as text, since the length must exceed 3.
        if (mkText.length > 3 && mkText.substring(0, 3) == "[+]") {
            mkStrike = true
            mkText   = mkText.substring(3, mkText.length)
        }
    }

    fun make(): String {
        // Empty text returns "" whatever the flags are.
        if (mkText.isNotEmpty()) {
            var result: String = mkText
            if (mkStrike) {
                result = "[+]$result"
            }
            if (mkTextColor != null) {
                // Masking drops the alpha byte, so 0xFFFF0000 is written as "#FF0000".
                val hexColor = String.format("#%06X", 0xFFFFFF and (mkTextColor!!))
                result = String.format("<font color=\"%s\">%s</font>", hexColor, result)
            }
            return result;
        }
        return ""
    }
}

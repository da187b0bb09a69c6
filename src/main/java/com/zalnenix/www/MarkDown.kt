/*
 * Converts between a note's one-line string form and its fields. The one-argument constructor
 * unwraps an optional font tag into a colour. It then runs parseCommand, which moves leading
 * bracketed commands such as [+] or [delay:...] into fields and leaves the rest in mkText. make
 * rebuilds the string from the strike, delay and colour fields. For a delayed item, parsing
 * appends a parenthesised date tail to mkText and makeMarkDownText strips it again, so code
 * reading mkText between those calls sees the tail.
 */
package com.zalnenix.www

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

class MarkDown {
    /**
     * When true, makeMarkDownText writes only the [+] prefix, so any delay is left out of the
     * output.
     */
    var mkStrike: Boolean = false
    /**
     * ARGB value read from the font tag; make writes only its low 24 bits.
     */
    var mkTextColor: Int? = null
    var mkDelayToDate: String? = null
    var mkText: String
    var mkID: String? = null
    var mkTimestamp: Long = 0
    var mkAndroidID: String? = null
    var mkIosID: String? = null

    /**
     * Builds "(" + formatted (delay minus 30 days) + ")" and appends it unless mkText already ends
     * with exactly that tail, so repeated calls add it once. Does nothing when the delay or the
     * text is empty.
     */
    internal fun appendDateTail() {
        if (TextUtils.isEmpty(mkDelayToDate) || TextUtils.isEmpty(mkText)) return

        val orgDate = mkDelayToDate!!.toDate("yyyy-MM-dd")
        val dateTail = "(" + orgDate!!.addDays(-30).formatToDelayDateDefaults() + ")"

        // Only text longer than the tail is checked for it; text as short as the tail or shorter
        // always gets the tail appended.
        mkText = if (mkText.length > dateTail.length) {
            val tailStr = mkText.substring(mkText.length - dateTail.length)
            if (tailStr != dateTail) {
                mkText + dateTail
            } else {
                mkText
            }
        } else {
            mkText + dateTail
        }

    }

    /**
     * Returns "[+]" + mkText when struck, else "[delay:<date>]" + mkText when a delay is set, else
     * mkText. As a side effect it removes the tail that appendDateTail added, so afterwards mkText
     * no longer carries it.
     */
    internal fun makeMarkDownText(): String {
        if (mkStrike){
            return "[+]" + mkText
        }
        return if (!TextUtils.isEmpty(mkDelayToDate) && !TextUtils.isEmpty(mkText)) {
            // remove dateTail before make
            val orgDate = mkDelayToDate!!.toDate("yyyy-MM-dd")
            val dateTail = "(" + orgDate!!.addDays(-30).formatToDelayDateDefaults() + ")"
            // Same test as in appendDateTail: the tail is cut only when the text is longer than it
            // and ends with it.
            mkText = if (mkText.length > dateTail.length) {
                val tailStr = mkText.substring(mkText.length - dateTail.length)
                if (tailStr != dateTail) {
                    mkText
                } else {
                    mkText.substring(0, mkText.length - dateTail.length)
                }
            } else {
                mkText
            }
            String.format("[delay:%s]%s", mkDelayToDate, mkText)
        } else mkText
    }

    /**
     * Returns "" for empty text. The id, tsp, aid and iid fields are never written back into the
     * string.
     */
    fun make(): String {
        if (mkText.isEmpty()) return ""

        var cmd = makeMarkDownText()
        if (mkTextColor != null) {
            // The mask keeps RGB and drops alpha, e.g. Color.RED (0xFFFF0000) formats as
            // "#FF0000".
            val colorHex = String.format("#%06X", 0xFFFFFF and mkTextColor!!)
            cmd = String.format("<font color=\"%s\">%s</font>", colorHex, cmd)
        }

        return cmd
    }

    /**
     * Commands are recognised only at the start of the text. For example, "[+]Buy" yields the
     * command list ["+"] and mkText "Buy".
     */
    fun parseCommand(text: String) {
        val commands = ArrayList<String>()
        var idx = 0
        var startIdx = -1
        // collect leading "[...]" commands; stop at the first character outside a bracket
        while (idx < text.length) {
            var command = ""
            val c = text[idx]
            if (c == '[') {
                startIdx = idx
            } else if (c == ']' && startIdx != -1) {
                command = text.substring(startIdx + 1, idx)
            }
            // idx moves past the current character before the check, so on a break it is one past
            // the first plain character; that is why the remainder is taken from idx - 1.
            idx++
            if (startIdx != -1) {
                // An open bracket with no closing "]" yet keeps scanning. An empty "[]" also stays
                // open, so the rest of the text is not split off.
                if (TextUtils.isEmpty(command)) {
                    continue
                } else {
                    commands.add(command)
                    startIdx = -1
                }
            } else {
                break
            }
        }
        // An unclosed "[" leaves startIdx set and mkText untouched. Text made only of commands,
        // e.g. "[+]", ends with idx at its length and a final "]", giving empty mkText. "Buy"
        // breaks at idx 1 and keeps substring(0).
        if (startIdx == -1 && !TextUtils.isEmpty(text)) {
            mkText = if (idx == text.length && text[idx - 1] == ']') {
                ""
            } else {
                text.substring(idx - 1)
            }
        }

        // mkText is already trimmed here, so appendDateTail below adds the tail to the plain text.
        for (cmd in commands) {
            if (cmd == "+") {
                mkStrike = true
            }else if (cmd.contains(":")){
                // Only commands with exactly one colon are applied; "aid:a:b" is ignored.
                val parts = cmd.split(":")
                if (parts.size == 2){
                    if (parts[0] == "delay") {
                        val r = Regex("^(\\d{4}-\\d{2}-\\d{2})").find(parts[1])
                        if (r != null) {
                            if (r.groupValues.size == 2) {
                                mkDelayToDate = r.groupValues[1]
                                appendDateTail()
                            }
                        }
                    }else if (parts[0] == "id"){
                        // Keeps the first 18 digits. A shorter digit run leaves mkID unchanged.
                        val r = Regex("^(\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}\\d{2}\\d{4})").find(parts[1])
                        if (r != null) {
                            if (r.groupValues.size == 2) {
                                mkID = r.groupValues[1]
                            }
                        }
                    }else if (parts[0] == "tsp"){
                        // A non-numeric value leaves mkTimestamp as it was.
                        val v = parts[1].toLongOrNull()
                        if (v != null) {
                            mkTimestamp = v
                        }
                    }else if (parts[0] == "aid"){
                        mkAndroidID = parts[1]
                    }else if (parts[0] == "iid"){
                        mkIosID = parts[1]
                    }
                }

            }
        }
    }

    /**
     * Only text starting with "<" is treated as markup. The first font element supplies the
     * colour, and its inner text becomes mkText before commands are parsed.
     */
    constructor(text: String) : this(text, false, null, null) {
        mkStrike = false
        mkText = text

        if (text.isNotEmpty() && text[0] == '<') {
            // A bare "&" or a "<" that opens no font tag would make the XML parser fail, so both
            // are escaped before parsing.
            val escaped = text.replace("&", "&amp;").replace(Regex("<(?!/?font\\b)", RegexOption.IGNORE_CASE), "&lt;")
            val parser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(StringReader(escaped))
            var type = parser.eventType
            try {
                while (type != XmlPullParser.END_DOCUMENT) {
                    val tag = parser.name
                    if (type == XmlPullParser.START_TAG && tag.equals("font", true)) {
                        var colorString: String? = parser.getAttributeValue(null, "color")
                        // Accepts "0x" in place of "#". Color.parseColor throws on an unknown
                        // value, and the catch below turns that into a log line.
                        colorString = colorString?.replace("0x", "#")
                        if (!TextUtils.isEmpty(colorString)) {
                            mkTextColor = Color.parseColor(colorString)
                        }
                        // Moves to the element's content. Because of the escaping above, entities
                        // decode back, e.g. "a&b" is read as "a&b".
                        parser.next()
                        mkText = parser.text
                        break
                    }
                    type = parser.next()
                }
            } catch (e: Exception) {
                // On failure, mkText keeps its last value, which is the whole markup if no content
                // was read.
                Log.e("markdown", e.toString())
            }
        }

        parseCommand(mkText)

        // An empty remainder leaves the note without text, so every field is reset to its blank
        // value.
        if (TextUtils.isEmpty(mkText)) {
            mkStrike = false
            mkTextColor = null
            mkDelayToDate = null
            mkID = null
            mkTimestamp = 0
            mkAndroidID = null
            mkIosID = null
        }

    }

    /**
     * Assigns fields without parsing; id, timestamp and the platform ids keep their defaults.
     */
    constructor(text: String, strike: Boolean, textColor: Int? = null, delay: String? = null) {
        mkStrike = strike
        mkText = text
        mkTextColor = textColor
        mkDelayToDate = delay
    }
}

/*
 * Mutable holder for one styled line: text, its start and end offsets, colors and strike flag.
 */
package com.zalnenix.www.ui.calendar.richtext

class RichTextLineData(text: String, startPos: Int, endPos: Int, textColor: Int, textBkgndColor: Int, strike: Boolean) {
    var mText: String = text
    var mTextColor: Int = textColor
    var mTextBkgndColor: Int = textBkgndColor
    var mStrike: Boolean = strike
    var mStartPos: Int = startPos
    var mEndPos: Int = endPos
}

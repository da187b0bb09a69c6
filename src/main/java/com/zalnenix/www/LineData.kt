/*
 * Mutable holder for one text run: its text, start and end positions, color and strike flag.
 */
package com.zalnenix.www

class LineData {

	var mText: String

	var mStartPos: Int

	var mEndPos: Int

	var mTextColor: Int

	var mStrike: Boolean

	// 排除尾部空格的文字数组下标。
	// 如果不等于 mEndPos，则表示尾部有空格。
	var mTextEndPos: Int

	constructor(
		text: String,
		startPos: Int,
		endPos: Int,
		textColor: Int,
		strike: Boolean,
		textEndPos: Int = endPos
	) {
		mText = text
		mStartPos = startPos
		mEndPos = endPos
		mTextColor = textColor
		mStrike = strike

		mTextEndPos = textEndPos
	}
}

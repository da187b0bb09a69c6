/*
 * A plain Button whose init block sets a normal-weight typeface after the attributes are applied.
 */
package com.zalnenix.www.base.control

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button

/**
 * @ClassName SettingGroupButton
 */
class SettingGroupButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Button(context, attrs) {

    init {
        setTypeface(null, Typeface.NORMAL)
    }
}

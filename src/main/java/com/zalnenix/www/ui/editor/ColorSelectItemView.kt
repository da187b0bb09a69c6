package com.zalnenix.www.ui.editor

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View

/**
 * One cell of the colour panel (popup_color_select_panel): it shows its colour as its background,
 * and curColor is that colour, which ColorSelectPanel hands to the editor when the cell is picked.
 */
class ColorSelectItemView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var curColor: Int? = (background as? ColorDrawable)?.color
}

/*
 * Recolors a drawable in place by setting its fill color, its paint color or its flat color,
 * depending on the drawable's class; other drawable types are left unchanged.
 */
package com.zalnenix.www.base.ext

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.annotation.ColorInt

fun Drawable.overrideColor(@ColorInt colorInt: Int) =
    when (this) {
        is GradientDrawable -> {
            // A GradientDrawable's fill is replaced by a single solid color.
            setColor(colorInt)
        }
        is ShapeDrawable -> paint.color = colorInt
        is ColorDrawable -> color = colorInt
        else -> {

        }
    }

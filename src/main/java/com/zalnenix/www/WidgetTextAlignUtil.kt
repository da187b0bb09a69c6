/*
 * Computes the size and padding that line a checkbox image up with the first line of a text item,
 * and renders that checkbox as a bitmap. calcCheckAlign builds on the font metrics measured by
 * calcCheckboxSizePx and calcFirstLineCenterFromTopPx. Its sizePx fits the size parameter of
 * createCheckboxBitmap.
 */
package com.zalnenix.www

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat

object WidgetTextAlignUtil {
    data class CheckAlign(
        val sizePx: Int,
        val paddingLeftPx: Int,
        val paddingTopPx: Int,
        val paddingRightPx: Int,
        val paddingBottomPx: Int,
    )

    /**
     * Top padding centres the box on the first line's midpoint, then adds 1dp (rounded) below 12sp
     * or 2dp (truncated) otherwise; bottom padding equals the base top. Example at density 2 with
     * a 28px line: size 25, base top 14-12.5=1.5 truncated to 1, top 1+4=5, bottom 1, left and
     * right 8.
     */
    fun calcCheckAlign(
        textSizeSp: Float,
        density: Float,
        scale: Float,
        targetYOffsetDp: Float = 4f,
    ): CheckAlign {
        val size = calcCheckboxSizePx(textSizeSp, scale, density)
        val firstLineCenterYPx = calcFirstLineCenterFromTopPx(textSizeSp, scale)
        val baseTopPx = (firstLineCenterYPx - size / 2f).coerceAtLeast(0f)
        val paddingStartPx = (targetYOffsetDp * density).toInt()
        val extraTopPx = if (textSizeSp < 12f) (1f * density + 0.5f).toInt() else (2f * density).toInt()
        val topPx = baseTopPx.toInt() + extraTopPx
        val bottomPx = baseTopPx.toInt()
        return CheckAlign(
            sizePx = size,
            paddingLeftPx = paddingStartPx,
            paddingTopPx = topPx,
            paddingRightPx = paddingStartPx,
            paddingBottomPx = bottomPx,
        )
    }

    /**
     * The box is 90% of the ascent-to-descent height, clamped to 10..30dp, with both bounds
     * truncated to whole pixels first.
     */
    fun calcCheckboxSizePx(textSizeSp: Float, scale: Float, density: Float): Int {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSizeSp * scale
        val metrics = paint.fontMetrics
        val lineHeightPx = (-metrics.ascent + metrics.descent)
        return maxOf(
            (10f * density).toInt(),
            minOf((30f * density).toInt(), (lineHeightPx * 0.9f).toInt())
        )
    }

    fun calcFirstLineCenterFromTopPx(textSizeSp: Float, scale: Float): Float {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSizeSp * scale
        val metrics = paint.fontMetrics
        val lineHeightPx = (-metrics.ascent + metrics.descent)
        // Leading is ignored, so this is the midpoint of the glyph box rather than of a laid-out
        // line with spacing.
        return lineHeightPx / 2f
    }

    fun createCheckboxBitmap(context: Context, checked: Boolean, sizePx: Int): Bitmap {
        val drawableRes = if (checked) R.mipmap.check_circle else R.mipmap.uncheck_circle
        // If the drawable cannot be loaded, a transparent bitmap of the requested size is
        // returned, so callers still get a correctly sized image.
        val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return Bitmap.createBitmap(
            sizePx,
            sizePx,
            Bitmap.Config.ARGB_8888
        )

        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, sizePx, sizePx)
        drawable.draw(canvas)
        return bitmap
    }
}

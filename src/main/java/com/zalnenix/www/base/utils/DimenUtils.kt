/*
 * Converts between dp and px by the screen density; at density 2.0, 16 dp gives 32 px.
 */
package com.zalnenix.www.base.utils

import android.content.Context

object DimenUtils {
    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    fun px2dp(context: Context, px: Float): Float {
        return px / context.resources.displayMetrics.density
    }
}

package com.zalnenix.www.base.common

import android.content.Context
import android.content.res.Configuration

/**
 * Night mode as the context's UI mode gives it.
 */
object NightModel {
    fun isNight(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

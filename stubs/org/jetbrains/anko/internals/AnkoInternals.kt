/*
 * Stand-in for Anko's AnkoInternals (the library is not served): only the member the app calls.
 * Starts the activity class with the given pairs as intent extras.
 */
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) intent.putExtra(key, value as Serializable?)
        ctx.startActivity(intent)
    }
}

/*
 * Stand-in for Anko's startActivity<T>() (the library is not served): only the member the app calls.
 */
package org.jetbrains.anko

import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

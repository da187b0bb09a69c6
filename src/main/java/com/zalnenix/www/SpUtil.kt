/*
 * Wraps a single SharedPreferences file named "default" for typed reads and writes of settings and
 * widget mappings. Every write calls commit(), which saves to disk synchronously on the calling
 * thread. Its boolean success result is ignored, so a failed write goes unnoticed.
 */
package com.zalnenix.www

import android.content.Context
import android.content.SharedPreferences

object SpUtil {

    private var sps: SharedPreferences? = null

    /**
     * The first instance obtained is cached. Later calls reuse it and ignore the Context they
     * pass.
     */
    private fun getSps(context: Context): SharedPreferences {
        if (sps == null) {
            sps = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        }
        return sps!!
    }

    fun putBoolean(key: String, boolean: Boolean, context: Context) {
        val editer = getSps(context).edit()
        editer.putBoolean(key, boolean)
        editer.commit()
    }

    fun getBoolean(key: String, defaultValue: Boolean, context: Context): Boolean {
        // A blank key never reaches the preferences; the caller's default is returned instead.
        if (key.isBlank())
            return defaultValue
        return getSps(context).getBoolean(key, defaultValue)
    }

    fun putLong(key: String, value: Long, context: Context) {
        val editer = getSps(context).edit()
        editer.putLong(key, value)
        editer.commit()
    }

    fun getLong(key: String, defaultValue: Long, context: Context): Long {
        if (key.isBlank())
            return defaultValue
        return getSps(context).getLong(key, defaultValue)
    }

    fun putString(key: String, value: String?, context: Context) {
        // Null or blank values return without writing anything, so this method cannot clear or
        // blank a stored string; the previous value stays.
        if (value == null || value.isBlank())
            return
        val editer = getSps(context).edit()
        editer.putString(key, value)
        editer.commit()
    }

    /**
     * Returns null both for a blank key and for a key that was never written.
     */
    fun getString(key: String, context: Context): String? {
        if (key.isBlank())
            return null
        return getSps(context).getString(key, null)
    }

    const val SPKEY_AUTO_IMPORT_SYSCAL = "auto_import_syscal"

    const val SPKEY_TRANSFORM_DONE = "transform_done"

    // 物品ID和App Widget ID的对应关系
    const val SPKEY_NOTE_WIDGET_LIST = "note_widget_lsit"

    // 日历Widget共用
    const val SPKEY_CALENDAR_WIDGET_LIST = "calendar_widget_list"
    const val SPKEY_COUNTDOWN_WIDGET_LIST = "countdown_widget_list"
    const val SPKEY_WEEK_WIDGET_LIST = "week_widget_list"
    const val SPKEY_CALENDAR_MINI_WIDGET_LIST = "calendar_mini_widget_list"
}

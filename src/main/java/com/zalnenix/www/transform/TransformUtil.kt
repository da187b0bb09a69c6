/*
 * Exports locally stored data once through a callback, with a saved flag guarding the run.
 * checkNeedTransform runs doTransform when the "transform_done" flag is unset or force is true,
 * then sets the flag. doTransform loads all item and event rows, then sends the account, the
 * settings, each item and each event as its own one-entry map under "doTransform", and ends with
 * "finishTransform" and a null map.
 */
package com.zalnenix.www.transform

import android.content.Context
import android.util.Log
import com.zalnenix.www.SpUtil
import callback.ResultCallback
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.litepal.LitePal

object TransformUtil {
    // Sends the account, settings and all stored items and events as JSON through the callback
    private fun doTransform(context: Context, callback: ResultCallback?) {
        LitePal.initialize(context)
        val item_list_data = LitePal.findAll(item_table::class.java)
        val event_list_data = LitePal.findAll(event_table::class.java)
        // ExceptionInInitializerError here is logged and skipped so settings, items and events are
        // still sent.
        try {
            if (LoginService.isLogin) {
                val account = LoginService.currentAccount
                val itemJson = Json.encodeToString(Account.serializer(), account)
                val itemMap = mutableMapOf<String, String>()
                itemMap["account"] = itemJson
                callback?.send("doTransform", itemMap)
            }
        } catch (e: ExceptionInInitializerError) {
            Log.e("TransformUtil", "$e")
        }
        try {
            val config = SettingConfigDB.getNativeSettingConfig()
            val itemJson = Json.encodeToString(SettingConfig.serializer(), config)
            val itemMap = mutableMapOf<String, String>()
            itemMap["settings"] = itemJson
            callback?.send("doTransform", itemMap)
        } catch (e: ExceptionInInitializerError) {
            Log.e("TransformUtil", "$e")
        }
        for (item in item_list_data) {
            val itemJson = Json.encodeToString(item)
            val itemMap = mutableMapOf<String, String>()
            // Key joins three fields with underscores: unique id "a", mid "m" and u_id 3 give
            // "a_m_3".
            itemMap["${item.it_unique_id}_${item.u_mid}_${item.u_id}"] = itemJson
            callback?.send("doTransform", itemMap)
        }
        for (event in event_list_data) {
            val itemJson = Json.encodeToString(event)
            val itemMap = mutableMapOf<String, String>()
            itemMap["${event.ev_unique_id}"] = itemJson
            callback?.send("doTransform", itemMap)
        }
        callback?.send("finishTransform", null)
    }

    fun checkNeedTransform(context: Context, callback: ResultCallback?, force: Boolean): Boolean {
        val checkTrans = SpUtil.getBoolean("transform_done", false, context)
        if (!checkTrans || force) {
            doTransform(context, callback)
            // Set only after doTransform returns, so an exception there leaves the flag unset.
            SpUtil.putBoolean("transform_done", true, context)
        }
        // Reflects the flag before this call, not force: with the flag already true and force
        // true, data is exported but false is returned.
        return !checkTrans
    }
}

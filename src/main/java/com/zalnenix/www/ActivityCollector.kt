/*
 * Keeps one shared list of activities that callers register and unregister, so finishAll can close
 * every listed activity not already finishing.
 */
package com.zalnenix.www

import android.app.Activity

object ActivityCollector {

    var activitys: MutableList<Activity> = ArrayList()

    fun addActivity(activity: Activity) {
        activitys.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activitys.remove(activity)
    }

    fun finishAll() {
        for (activity in activitys) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }

    }

}

/*
 * Records itself in appInstance on start and initialises LitePal. It also pre-initialises
 * UMConfigure with a channel from ChannelReader. Lifecycle callbacks mirror created and destroyed
 * activities into ActivityCollector and track whether a MainActivity exists. NoteConfigActivity
 * reads that flag through appInstance to decide whether to restart itself.
 */
package com.zalnenix.www

import android.app.Activity
import android.app.Application
import android.os.Bundle
import channel.ChannelReader
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class MyApplication : Application() {

    /**
     * Set true in onActivityCreated and false in onActivityDestroyed, for MainActivity only.
     */
    private var isMainActivityCreated = false
    fun isMainActCreated(): Boolean {
        return isMainActivityCreated
    }
    fun observeAppInBackground() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityCollector.addActivity(activity)
                if (activity is MainActivity) {
                    isMainActivityCreated = true
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityCollector.removeActivity(activity)
                if (activity is MainActivity) {
                    isMainActivityCreated = false
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

        })
    }

    companion object{
        /**
         * Null until onCreate runs, so readers null-check it.
         */
        var appInstance: MyApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        appInstance = this
        // The older version's classes read LitePalApplication.getContext() from the start.
        LitePal.initialize(this)

        // Uses "dkcalendar" when ChannelReader returns null.
        val channel: String = ChannelReader.getChannel(this) ?: "dkcalendar"
        UMConfigure.setLogEnabled(false)
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel)
        // Registered in Application.onCreate, before any activity of the process is created, so
        // ActivityCollector sees every activity.
        observeAppInBackground()
    }

}

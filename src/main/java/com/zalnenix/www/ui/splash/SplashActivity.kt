/*
 * Runs the launch screen: it draws the layout under a transparent status bar, records the channel
 * id, and then either hands off at once when the launch is redundant or runs startup once its
 * window gains focus. In the redundant case, openEditor copies any editor request from the intent
 * into MainPresenter.openEditText, and the activity finishes without initialising. Otherwise
 * startInit sets up the database and data, then loads holidays and the UI engine. After that it
 * routes to LoginActivity or MainActivity and finishes. The isInited flag keeps repeated focus
 * changes from starting this work twice.
 */
package com.zalnenix.www.ui.splash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zalnenix.www.MainActivity
import com.zalnenix.www.MainPresenter
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.common.ChannelUtil
import com.zalnenix.www.base.utils.ZalnenixLooper
import com.zalnenix.www.holiday.HolidayService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.account.LoginActivity
import com.zalnenix.www.xuiengine.XUIEngineFramework

import org.jetbrains.anko.internals.AnkoInternals
import org.litepal.LitePalApplication

class SplashActivity : AppCompatActivity() {
    private var isInited = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        ZalnenixLooper.loop()

        val decorView = window.decorView
        // These flags let the layout extend beneath the status bar and switch its icons to dark;
        // together with the transparent colour set next, the splash image shows through.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT

        // AppInfo.sChannelId is overwritten only when a non-null channel comes back, so otherwise
        // it keeps its earlier value.
        ChannelUtil.getChannel(LitePalApplication.getContext(), "UMENG_CHANNEL")?.let {
            AppInfo.sChannelId = it
        }
        setContentView(R.layout.activity_splash)

        super.onCreate(savedInstanceState)

        // If the intent says an existing activity was brought to the front, the editor request is
        // still recorded, but the splash closes without running startup.
        if((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            openEditor()
            finish()
            return
        }
        // 如果当前页面不是栈底页（当前栈所有页面都是打开状态）
        // 并且点击桌面图标启动的时候
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {

            val action = intent.action
            if (action != null && action == Intent.ACTION_MAIN) {
                openEditor()
                // 结束当前页面（结束自己）
                finish()
            }
        }

    }

    /**
     * Startup waits for focus rather than running in onCreate, so the splash layout is already on
     * screen when the work begins.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            startInit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the user cannot leave the splash while startup runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun startInit() {
        // isInited is set before init starts, so focus gained again while init runs does not
        // start it a second time.
        if(isInited) {
            return
        }
        isInited = true

        CalendarLogicService.InitDatabase(this)
        // The block passed to InitData runs the rest of startup, in this order: holidays from the
        // database, the UI engine, then navigation.
        CalendarLogicService.InitData(false, true) {
            HolidayService.InitDataFromDb()

            XUIEngineFramework.initUIEngine(this)

            if(!LoginService.isLogin) {
                AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
            } else {
                // The editor request is stored before MainActivity is started, so the value is
                // already in place for the main screen.
                openEditor()
                AnkoInternals.internalStartActivity(this, MainActivity::class.java, emptyArray())
            }
            finish()
            isInited = true
        }
    }

    /**
     * Only the text before the first colon is kept, and only when a colon is present. For example,
     * "abc:12" gives openEditText = "abc", while "abc" or an empty string leaves it unchanged.
     */
    private fun openEditor() {
        // 从启动参数中取出需要打开编辑界面的内容
        intent.extras?.getString("openEditor")?.let {
            if (it.isNotEmpty()) {
                intent?.extras?.getString("openEditor")?.let {
                    Log.d("openEditor", "SplashActivity.needOpenEditor dateString = ${it}")
                    if (it.isNotEmpty()) {
                        it.split(":").let { split ->
                            if (split.size >= 2) {
                                MainPresenter.openEditText = split[0]
                            }
                        }
                    }
                }
            }
        }
    }

}

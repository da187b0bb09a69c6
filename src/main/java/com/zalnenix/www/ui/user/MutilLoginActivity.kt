/*
 * Shows a screen with two tappable rows that do the same thing: each tap copies one fixed web
 * address to the clipboard and shows a centered, localized confirmation toast. The activity builds
 * its presenter through createPresenter and adds no behavior of its own beyond these click
 * handlers.
 */
package com.zalnenix.www.ui.user

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.user.base.IMutilLoginView

/**
 * MutilLoginActivity 多设备登录
 */
class MutilLoginActivity : BaseMvpActivity<MutilLoginActivity, MutilLoginPresenter>(),
    IMutilLoginView {
    override fun createPresenter(): MutilLoginPresenter = MutilLoginPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mutil_login)

        // Both rows call the same method, so the copied text does not depend on which row was
        // tapped.
        findViewById<LinearLayoutCompat>(R.id.mCopyWinLink).setOnClickListener {
            copyLinkToClipboard()
        }
        findViewById<LinearLayoutCompat>(R.id.mCopyPadLink).setOnClickListener {
            copyLinkToClipboard()
        }
    }


    /**
     * 拷贝到剪切板
     */
    fun copyLinkToClipboard() {
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip gets an empty label; only the plain-text address matters to whatever pastes it.
        val mClipData = ClipData.newPlainText("", "https://www.journal-app.example")
        cmb.setPrimaryClip(mClipData)

        val toast = Toast.makeText(this, LanguageService.GetLanguageById("IDS_COMMON_TIPS_COPY_SUCC"), Toast.LENGTH_SHORT)
        // Centering overrides the toast's default position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

}

/*
 * Shows the app version together with buttons for the user agreement and privacy policy. The user
 * agreement button is hidden unless the current language is chs, and each button opens its own
 * activity.
 */
package com.zalnenix.www.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.PrivacyPolicyActivity
import com.zalnenix.www.ui.account.UserAgreementActivity

import org.jetbrains.anko.internals.AnkoInternals

class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        findViewById<TextView>(R.id.mVersion).let {
            val appVersion = AppInfo.getAppVersion()
            val appVersionCode = AppInfo.getAppVersionCode()
            // The version is formatted as name followed by the code in brackets; for example,
            // version "1.2.0" with code 12 gives "1.2.0(12)".
            val version = String.format("%s(%s)", appVersion, appVersionCode)
            it.text = version
        }

        // Only the visibility changes here, so the click listener below is still attached to the
        // hidden button.
        if(LanguageService.getLangCode() != ELangCode.chs){
            findViewById<Button>(R.id.mUserAgreement).visibility = View.GONE
        }

        findViewById<Button>(R.id.mUserAgreement).setOnClickListener {
            AnkoInternals.internalStartActivity(this, UserAgreementActivity::class.java, emptyArray())
        }
        findViewById<Button>(R.id.mPrivacyPolicy).setOnClickListener {
            AnkoInternals.internalStartActivity(this, PrivacyPolicyActivity::class.java, emptyArray())
        }
    }


}

/*
 * Builds the user agreement from localized strings into one scrollable TextView: a bold welcome
 * title, an intro paragraph, then sections with a bold heading and their lines. Keys are built
 * from a fixed prefix plus loop indices, and a missing string ends the current loop.
 */
package com.zalnenix.www.ui.account

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.text.style.StyleSpan
import android.widget.TextView
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.base.IUserAgreementView

class UserAgreementActivity : BaseMvpActivity<UserAgreementActivity, UserAgreementPresenter>(), IUserAgreementView {
    override fun createPresenter(): UserAgreementPresenter {
        return UserAgreementPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)


        val stringBuilder = SpannableStringBuilder()
        var title = LanguageService.GetLanguageById("IDS_DESKTOPCAL_USERAGREEMENT_WELCOME")
        var start = stringBuilder.length
        stringBuilder.append(title).append("\n\n")
        // The span runs from the saved start to the current end, so it covers the title and its
        // two newlines. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from turning bold.
        stringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, stringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.append(LanguageService.GetLanguageById("IDS_DESKTOPCAL_USERAGREEMENT_WELCOME1")).append("\n\n\n")
        // Section i reads CONTENTi and its line j reads CONTENTij, so i=2, j=3 gives
        // IDS_DESKTOPCAL_USERAGREEMENT_CONTENT23. If CONTENT3 is null, output stops after section
        // 2.
        for (i in 1..9) {
            var content = "IDS_DESKTOPCAL_USERAGREEMENT_CONTENT" + i
            title = LanguageService.GetLanguageById2(content) ?: break
            start = stringBuilder.length
            stringBuilder.append(title).append("\n\n")
            stringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, stringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            for (j in 1..9) {
                content = "IDS_DESKTOPCAL_USERAGREEMENT_CONTENT$i$j"
                var str = LanguageService.GetLanguageById2(content) ?: break
                stringBuilder.append(str).append("\n")
            }
            stringBuilder.append("\n\n\n")
        }
        findViewById<TextView>(R.id.contentText).text = stringBuilder
        // Lets the TextView scroll its own content.
        findViewById<TextView>(R.id.contentText).movementMethod = ScrollingMovementMethod()
    }

}

/*
 * Shows the privacy policy as one scrolling TextView built from localized strings. It starts with
 * a bold date and a bold welcome line, then a plain intro, then numbered sections with a bold
 * title followed by plain paragraph lines. Sections and paragraphs are found by building string
 * ids and stop at the first id that has no text, so the language resources decide how much is
 * shown.
 */
package com.zalnenix.www.ui.account

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.text.style.StyleSpan
import android.widget.TextView
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.base.IPrivacyPolicyView

class PrivacyPolicyActivity : BaseMvpActivity<PrivacyPolicyActivity, PrivacyPolicyPresenter>(), IPrivacyPolicyView {
    override fun createPresenter(): PrivacyPolicyPresenter {
        return PrivacyPolicyPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val builder: SpannableStringBuilder = SpannableStringBuilder()
        //date
        var str = LanguageService.GetLanguageById("IDS_DESKTOPCAL_PRIVACYPOLICY_DATE")
        var start = builder.length
        builder.append(str)
        builder.append("\n\n")
        // The span covers the text and its trailing blank lines. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // later appends from becoming bold.
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //welcome
        str = LanguageService.GetLanguageById("IDS_DESKTOPCAL_PRIVACYPOLICY_WELCOME")
        start = builder.length
        builder.append(str)
        builder.append("\n\n")
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        str = LanguageService.GetLanguageById("IDS_DESKTOPCAL_PRIVACYPOLICY_WELCOME1")
        builder.append(str)
        builder.append("\n\n\n")

        // i runs from 1 to 9, and the first missing CONTENTi ends all sections. If only CONTENT1
        // to CONTENT3 exist, exactly three sections are shown.
        for (i in 1 until 10) {
            val strIdContent = String.format("IDS_DESKTOPCAL_PRIVACYPOLICY_CONTENT%d", i)
            str = LanguageService.GetLanguageById2(strIdContent) ?: break
            start = builder.length
            builder.append(str)
            builder.append("\n\n")
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            for (j in 1 until 10) {
                // The ids join i and j with no separator, so i=2, j=3 gives CONTENT23. j also runs
                // from 1 to 9, and the first missing id ends that section's paragraphs.
                val strIdContent2 = String.format("IDS_DESKTOPCAL_PRIVACYPOLICY_CONTENT%d%d", i, j)
                str = LanguageService.GetLanguageById2(strIdContent2) ?: break
                builder.append(str)
                builder.append("\n")
            }
            builder.append("\n\n\n")
        }
        findViewById<TextView>(R.id.contentText).text = builder
        // ScrollingMovementMethod lets the TextView scroll its own long content.
        findViewById<TextView>(R.id.contentText).movementMethod = ScrollingMovementMethod()
    }
}

package com.zalnenix.www.ui.account

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalnenix.www.R
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService

/**
 * Consent dialog that back and outside touches cannot close; only Ok or Cancel leave it.
 */
class PopupPrivacyPolicyFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(false);
        dialog?.setCancelable(false);
        return inflater.inflate(R.layout.popupwindow_privacypolicy, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Transparent window background so only the layout's own background is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copies the layout text into a SpannableString so link spans can be added to it.
        val securityText = SpannableString(requireView().findViewById<TextView>(R.id.mContentText).text)
        val clickSpan1: ClickableSpan =
                object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        val intent = Intent(activity?.applicationContext, PrivacyPolicyActivity::class.java)
                        ContextCompat.startActivity(requireContext(),intent,null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The link is marked by the colour span alone, without an underline.
                        ds.isUnderlineText = false
                    }
                }
        val clickSpan2: ClickableSpan =
                object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        val intent = Intent(activity?.applicationContext, UserAgreementActivity::class.java)
                        ContextCompat.startActivity(requireContext(),intent,null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }

        val cdText = ContextCompat.getColor(requireContext(), R.color.link_button_text_normal)
        // setSpan throws when a range exceeds the text length; the catch leaves the text shown
        // without links.
        try {
            // The offsets are character positions in each language's translated text. End is
            // exclusive, so 50..56 covers six characters. Editing a translation requires moving
            // its offsets. Only chs links both documents; the others link the privacy policy only,
            // and unlisted languages get no links.
            when (LanguageService.langCode) {
                ELangCode.chs -> {
                    securityText.setSpan(clickSpan1, 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    securityText.setSpan(
                        ForegroundColorSpan(cdText), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    securityText.setSpan(clickSpan2, 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    securityText.setSpan(
                        ForegroundColorSpan(cdText), 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                ELangCode.usa -> {
                    securityText.setSpan(clickSpan1, 142, 156, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    securityText.setSpan(
                        ForegroundColorSpan(cdText), 142, 156, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                ELangCode.cht -> {
                    securityText.setSpan(clickSpan1, 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    securityText.setSpan(
                        ForegroundColorSpan(cdText), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                ELangCode.kor -> {
                    securityText.setSpan(clickSpan1, 82, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    securityText.setSpan(
                        ForegroundColorSpan(cdText), 82, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                else -> {}
            }
        }catch (e:Exception){}
        requireView().findViewById<TextView>(R.id.mContentText).text = securityText
        // ClickableSpan only receives clicks with LinkMovementMethod. The transparent highlight
        // avoids a tint on press.
        requireView().findViewById<TextView>(R.id.mContentText).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.mContentText).setHighlightColor(Color.TRANSPARENT)

        requireView().findViewById<Button>(R.id.mCancel).setOnClickListener {
            // Declining ends the process; the read flag stays unset.
            System.exit(0)
        }
        requireView().findViewById<Button>(R.id.mOk).setOnClickListener {
            // The flag is saved before dismiss so consent is recorded even if the app ends right
            // after.
            PrivacyPolicyDB.setReadPrivacyPolicy(true)
            dismiss()
        }
    }

    companion object {

        fun newInstance(): PopupPrivacyPolicyFragment {
            val args = Bundle()
            val fragment = PopupPrivacyPolicyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Login screen offering email/password, WeChat and Google sign-in, with links to password
 * recovery, registration and the agreement and policy screens. Each sign-in path passes
 * isReadPrivacyPolicy and a network check. It then either gives the credentials to the presenter
 * or starts a third-party flow. The Google flow returns through onActivityResult, which forwards
 * the ID token to the presenter. The presenter calls onLogin; on success this activity finishes
 * and opens MainActivity.
 */
package com.zalnenix.www.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalnenix.www.MainActivity
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.net.NetService
import com.zalnenix.www.ui.account.base.ILoginView
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseMvpActivity<LoginActivity,LoginPresenter>(),ILoginView {


    override fun createPresenter(): LoginPresenter = LoginPresenter()

    /**
     * Pairs the Google sign-in intent with its result, so onActivityResult treats only results
     * carrying this code as Google sign-in.
     */
    val SIGN_IN_ACTIVITY_REQUEST_CODE = 800818

    private fun isReadPrivacyPolicy():Boolean {
        return true
    }

    override fun onLogin(succ:Boolean) {
        if (succ) {
            finish()
            startActivity<MainActivity>()
        }
    }

    /**
     * Built on the first Google button press and reused on later presses.
     */
    var googleClient: GoogleSignInClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // With chs the Google button is hidden. With any other language the WeChat button is
        // hidden when the WeChat app is missing. So under chs WeChat stays visible, and its click
        // handler shows the not-installed tip instead.
        if (LanguageService.langCode == ELangCode.chs)
            googleLogin.visibility = View.GONE

        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (LanguageService.langCode != ELangCode.chs)
            if (!api.isWXAppInstalled)
                wechatLogin.visibility = View.GONE

        emailLogin.setOnClickListener {
            if (!isReadPrivacyPolicy())
                return@setOnClickListener

            if (!NetService.isEnalbe) {
                onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_LOGIN_NETWORK_DISABLE"))
                return@setOnClickListener
            }

            mPresenter.login(inputUserName.text.toString(), inputPassword.text.toString())
        }

        wechatLogin.setOnClickListener {

            // A new API object is made on each click. The not-installed check comes before the
            // policy and network checks, so a missing app gives its tip even when offline.
            val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
            if (!api.isWXAppInstalled) {
                onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_LOGIN_WECHAT_NOTEXIST"))
                return@setOnClickListener
            }

            if (!isReadPrivacyPolicy())
                return@setOnClickListener

            if (!NetService.isEnalbe) {
                onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_LOGIN_NETWORK_DISABLE"))
                return@setOnClickListener
            }
            if (!isReadPrivacyPolicy())
                return@setOnClickListener

            // sendReq hands the snsapi_userinfo request to the WeChat app; nothing in this handler
            // waits for a reply.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            api.sendReq(req)
        }

        googleLogin.setOnClickListener {
            if (!isReadPrivacyPolicy())
                return@setOnClickListener

            if (!NetService.isEnalbe) {
                onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_LOGIN_NETWORK_DISABLE"))
                return@setOnClickListener
            }

            if (googleClient == null) {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_GOOGLE_CLIENT_ID")
                    .requestEmail()
                    .build()
                googleClient = GoogleSignIn.getClient(this, gso)
            }
            startActivityForResult(googleClient?.signInIntent, SIGN_IN_ACTIVITY_REQUEST_CODE)
        }

        forgotPasword.setOnClickListener {
            startActivity<ForgotPasswordActivity>()
        }

        registerAccount.setOnClickListener {
            startActivity<RegisterActivity>()
        }

        userAgreement.setOnClickListener {
            startActivity<UserAgreementActivity>()
        }

        privacyPolicy.setOnClickListener {
            startActivity<PrivacyPolicyActivity>()
        }

        // The popup opens on every creation while getReadPrivacyPolicy() returns false; showNow
        // commits the fragment at once instead of scheduling it.
        if (!PrivacyPolicyDB.getReadPrivacyPolicy()) {
            PopupPrivacyPolicyFragment.newInstance().showNow(supportFragmentManager, "PopupPrivacyPolicyFragment")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SIGN_IN_ACTIVITY_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try{
                // getResult rethrows a failed sign-in as ApiException, whose message goes to the
                // presenter's onError instead of a login attempt.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                mPresenter.googleLogin(account!!.idToken!!)
            }catch (e:ApiException){
                mPresenter.onError(e.message)
            }
        }
    }
}

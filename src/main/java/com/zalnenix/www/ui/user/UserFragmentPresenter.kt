/*
 * Handles the user screen's actions and keeps its view in sync. Four click handlers each open one
 * screen, and onExitAccount asks for confirmation before logging out and going to the login
 * screen. onMessageEvent maps profile events to the view's update methods. It ignores every other
 * event type, and does nothing while no view is attached.
 */
package com.zalnenix.www.ui.user

import android.content.Intent

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BaseFragmentPresenter
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.account.LoginActivity
import com.zalnenix.www.ui.user.base.IUserFragmentView

class UserFragmentPresenter : BaseFragmentPresenter<IUserFragmentView>() {
    override fun useEventBus(): Boolean {
        return true
    }

    fun onUpgrade() {
        // Each launcher builds its intent from the application context and starts it with
        // context!!, so it must run while the presenter has a context or it throws.
        val intent = Intent(activity?.applicationContext, UpgradeVipActivity::class.java)
        ContextCompat.startActivity(this.context!!, intent, null)
    }

    fun onUserAccount() {
        val intent = Intent(activity?.applicationContext, AccountSettingActivity::class.java)
        ContextCompat.startActivity(this.context!!, intent, null)
    }

    fun onMutilLogin() {
        val intent = Intent(activity?.applicationContext, MutilLoginActivity::class.java)
        ContextCompat.startActivity(this.context!!, intent, null)
    }

    fun onAboutUs() {
        val intent = Intent(activity?.applicationContext, AboutUsActivity::class.java)
        ContextCompat.startActivity(this.context!!, intent, null)
    }

    fun onExitAccount() {
        MaterialDialog(this.context!!).show {
            message(text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_LOGIN_EXIT"))
            cornerRadius(10f)
            // The positive button is labeled cancel and has no handler, so it only dismisses the
            // dialog; the negative button, labeled OK, performs the logout.
            positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL"))
            negativeButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK")) { dialog ->

                LoginService.userLogout()
                // After userLogout, the hosting activity is finished and LoginActivity is launched
                // with the presenter's context, which must still be non-null at that point.
                activity?.finish()

                val intent = Intent(activity?.applicationContext, LoginActivity::class.java)
                ContextCompat.startActivity(this@UserFragmentPresenter.context!!, intent, null)
            }
        }
    }

    override fun onMessageEvent(event: MessageEvent) {
        if (event.type == EMessageType.userHeader) {
            mView?.updateUserHeader()
        } else if (event.type == EMessageType.userNickName) {
            mView?.updateUserNickName()
        } else if (event.type == EMessageType.userInfo) {
            // userInfo redraws the name, VIP state and avatar, in the same order as
            // updateUserInfo.
            mView?.updateUserNickName()
            mView?.updateUserVip()
            mView?.updateUserHeader()
        }
    }
}

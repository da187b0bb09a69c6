/*
 * Validates and submits a nickname change. An empty name is rejected locally with a tip. Otherwise
 * the presenter shows loading and calls ApiAccountCookieService.ChangeNickname through excute,
 * bound to lifecycleProvider. On success it stores the name in LoginService, shows a tip and posts
 * a sticky userNickName event. On error it maps the server error id to a tip.
 */
package com.zalnenix.www.ui.user

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.excute
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.rx.BaseException
import com.zalnenix.www.base.rx.BaseSubscriber
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.base.IChangeNicknameView
import com.zalnenix.www.ui.user.net.service.ApiAccountCookieService
import org.greenrobot.eventbus.EventBus

class ChangeNicknamePresenter : BasePresenter<IChangeNicknameView>() {

    fun changeNickname(nickName: String) {
        // Only a zero-length name is caught here. A name of spaces passes, and length limits are
        // left to the server's error ids.
        if (nickName.isEmpty()) {
            mView?.run {
                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_TO_SHART"))
            }
            return
        }
        mView?.run {
            showLoading()
        }
        val observable = ApiAccountCookieService.ChangeNickname(nickName)
        observable.excute(object :
            BaseSubscriber<VData<VDataImpl>>(mView) {
            override fun onNext(value: VData<VDataImpl>) {
                //成功
                LoginService.UpdateNickName(nickName)
                mView?.run {
                    onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_SUCCEED"))
                }
                // The event is sticky, so a subscriber that registers later, such as the account
                // settings presenter, still receives the latest nickname event.
                EventBus.getDefault().postSticky(MessageEvent(EMessageType.userNickName))
            }

            override fun onError(e: Throwable) {
                if (e is BaseException) {
                    when (e.errorid) {
                        // The known ids 10241 and 10242 each get a dedicated tip.
                        10241 -> {
                            mView?.run {
                                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_TO_SHART"))
                            }
                        }
                        10242 -> {
                            mView?.run {
                                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_TO_LONG"))
                            }
                        }
                        else -> {
                            // Any other id is passed as the format argument to the failed
                            // template. For example, errorid 10300 is inserted into that string.
                            mView?.run {
                                onShowTip(
                                    String.format(
                                        LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_FAILED"),
                                        e.errorid
                                    )
                                )
                            }
                        }
                    }
                } else {

                    //其他错误
                    mView?.run {
                        // Throwables that are not BaseException, with no error id, get one generic
                        // message.
                        onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGENICKNAME_ERROR"))
                    }
                }
                // The base subscriber's own error handling still runs after the tip is shown.
                super.onError(e)
            }

        }, lifecycleProvider)
    }
}

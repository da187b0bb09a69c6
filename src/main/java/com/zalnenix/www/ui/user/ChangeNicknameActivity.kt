/*
 * Screen for editing the nickname. It fills the input with LoginService.userName, and each button
 * tap hands the current text to ChangeNicknamePresenter. It also serves as the view that receives
 * the presenter's tips and loading calls.
 */
package com.zalnenix.www.ui.user

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.base.IChangeNicknameView

class ChangeNicknameActivity : BaseMvpActivity<ChangeNicknameActivity, ChangeNicknamePresenter>(),
    IChangeNicknameView {
    override fun createPresenter(): ChangeNicknamePresenter {
        return ChangeNicknamePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_nickname)
        findViewById<EditText>(R.id.inputNickname).setText(LoginService.userName)
        findViewById<Button>(R.id.mChangeNickname).setOnClickListener {
            // The text is read at tap time, so edits made after the screen opens are sent. It is
            // not trimmed here.
            mPresenter.changeNickname(findViewById<EditText>(R.id.inputNickname).text.toString())
        }
    }
}

/*
 * Password change screen. Each tap of the button reads the old password, the new password and the
 * confirmation, and passes all three to ChangePasswordPresenter. That presenter does every check
 * and the request, and reports back through this activity as IChangePasswordView.
 */
package com.zalnenix.www.ui.user

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.ui.user.base.IChangePasswordView

class ChangePasswordActivity : BaseMvpActivity<ChangePasswordActivity, ChangePasswordPresenter>(),
    IChangePasswordView {
    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<Button>(R.id.mInputRegisterButton).setOnClickListener {
            // The fields are read fresh on each tap and passed raw. Emptiness and matching are
            // judged only by the presenter.
            mPresenter.changePassword(
                findViewById<EditText>(R.id.mInputPasswordOld).text.toString(),
                findViewById<EditText>(R.id.mInputPasswordNew).text.toString(),
                findViewById<EditText>(R.id.mInputPasswordNew2).text.toString()
            )
        }
    }
}

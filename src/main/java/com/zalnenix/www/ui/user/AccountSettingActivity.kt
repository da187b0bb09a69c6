/*
 * Shows the signed-in account, its login type, nickname and avatar, and passes account actions to
 * AccountSettingPresenter. Changing the avatar takes several steps. A click first asks for storage
 * permission, then calls onChangeAvatar. The picker result comes back under the presenter's
 * IMAGE_PICKER_ACTIVITY_REQUEST_CODE. The first chosen image is sent to UCrop for a square crop,
 * and the cropped file's path goes to changeAvatar. Through updateUserHeader and
 * updateUserNickName, the view can redraw from LoginService.
 */
package com.zalnenix.www.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.control.SettingGroupButton
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.base.IAccountSettingView
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import java.io.File

import org.jetbrains.anko.internals.AnkoInternals

class AccountSettingActivity : BaseMvpActivity<AccountSettingActivity, AccountSettingPresenter>(),
    IAccountSettingView {

    override fun createPresenter(): AccountSettingPresenter {
        return AccountSettingPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)

        when(LoginService.type) {
            ELoginType.Email -> {
                findViewById<TextView>(R.id.mUserAccount).text = LoginService.userEmail
                findViewById<TextView>(R.id.mLoginType).text =
                    LanguageService.GetLanguageById("IDS_XIDARYS_USERSETTING_TYPE_EMAIL")
            }
            ELoginType.Google -> {
                LoginService.userEmail?.let {
                    if(it.isNotEmpty()) {
                        findViewById<TextView>(R.id.mUserAccount).text = it.replace(
                            "oauth:google:", ""
                        )
                    }
                }
                findViewById<TextView>(R.id.mLoginType).text =
                    LanguageService.GetLanguageById("IDS_XIDARYS_USERSETTING_TYPE_GOOGLE")
            }
            ELoginType.Wechat -> {
                findViewById<TextView>(R.id.mUserAccount).text = LoginService.userName
                findViewById<TextView>(R.id.mLoginType).text =
                    LanguageService.GetLanguageById("IDS_XIDARYS_USERSETTING_TYPE_WECHAT")
            }
            else -> {}
        }

        updateUserNickName()

        updateUserHeader()

        findViewById<SettingGroupButton>(R.id.mUserID).setOnClickListener {
            mPresenter.onUserId()
        }

        findViewById<SettingGroupButton>(R.id.mDeleteAccount).setOnClickListener {
            mPresenter.onDeleteAccount()
        }

        findViewById<SettingGroupButton>(R.id.mNickName).setOnClickListener {
            AnkoInternals.internalStartActivity(this, ChangeNicknameActivity::class.java, emptyArray())
        }
        findViewById<SettingGroupButton>(R.id.mChangePassWord).setOnClickListener {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity::class.java, emptyArray())
        }
        findViewById<SettingGroupButton>(R.id.mUserAvatar).setOnClickListener {
            // Only Email accounts may change their avatar; any other login type gets a tip and
            // nothing else happens.
            if(LoginService.type != ELoginType.Email) {
                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_NO_CHANGE_AVATAR"))
                return@setOnClickListener
            }

            // Storage permission must be granted before the presenter starts the avatar change; if
            // it is refused, the click does nothing.
            RxPermissions(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { granted ->
                if (granted) {
                    mPresenter.onChangeAvatar()
                }
            }
        }

        // The delete-account entry stays visible only for the "xiaomi" and "oppo" channels.
        if(AppInfo.sChannelId != "xiaomi" && AppInfo.sChannelId != "oppo") {
            findViewById<SettingGroupButton>(R.id.mDeleteAccount).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == mPresenter.IMAGE_PICKER_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainPathResult(data)
            Log.i("imagepicker", Matisse.obtainOriginalState(data).toString())
            // Only the first selected path is used; an empty selection ends the flow without
            // cropping.
            if (mSelected.size > 0) {
                val sourceUri = Uri.fromFile(File(mSelected[0]))

                val cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // The file is named after the current time in milliseconds, for example
                // "<millis>.jpg" in the public Pictures folder, so each crop writes a new file.
                val destinationUri = Uri.fromFile(File(cacheDir, "${System.currentTimeMillis()}.jpg"))

                // The crop is locked to a 1:1 ratio and capped at 500x500 pixels; the result
                // returns through UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(500, 500)
                    .start(this)
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            // The presenter receives the avatar only when UCrop returns an output URI that has a
            // path.
            val resultUri = UCrop.getOutput(data)
            resultUri?.let {
                val path = resultUri.path
                if(path != null) {
                    Log.i("imagepicker", path)

                    mPresenter.changeAvatar(path)
                }
            }
        }
    }

    override fun updateUserHeader() {
        // The image file is decoded from the stored path on every call; a null path leaves the
        // current image unchanged.
        LoginService.userHeaderImagePath?.let {
            val bitmap = BitmapFactory.decodeFile(it)
            findViewById<ShapeableImageView>(R.id.mUserAvatarImage).setImageBitmap(bitmap)
        }
    }

    override fun updateUserNickName() {
        findViewById<TextView>(R.id.mNickNameText).text = LoginService.userName
    }
}

/*
 * Drives the account settings screen through the bound IAccountSettingView. It shows the user's
 * uMid in a dialog that can copy it to the clipboard, and it shows an informational delete-account
 * dialog. It opens a one-image Matisse picker and uploads the chosen file with changeAvatar, as an
 * asynchronous multipart POST carrying the login token. The view is refreshed only when a
 * userHeader or userNickName event arrives through onMessageEvent, which receives events because
 * useEventBus returns true.
 */
package com.zalnenix.www.ui.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.R
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.base.IAccountSettingView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AccountSettingPresenter : BasePresenter<IAccountSettingView>() {

    private var initImagePicker = false

    /**
     * Request code handed to Matisse's forResult, so the picker's result can be matched to this
     * request when it comes back.
     */
    val IMAGE_PICKER_ACTIVITY_REQUEST_CODE = 1323

    fun onUserId() {
        // The positive button only dismisses the dialog. The negative button, labelled as copy,
        // does the clipboard work.
        val mDialog = MaterialDialog(context!!).message(text = LoginService.uMid).cornerRadius(10f)
            .positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK"))
            .negativeButton(text = LanguageService.GetLanguageById("IDS_EDIT_RCLICK_MENU_COPY")) {
                //复制
                val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is left empty; only the uMid text is placed on the clipboard.
                val clipData = ClipData.newPlainText("", LoginService.uMid)
                clipboardManager.setPrimaryClip(clipData)
                val toast: Toast = Toast.makeText(
                    context,
                    LanguageService.GetLanguageById("IDS_COMMON_TIPS_COPY_SUCC"),
                    Toast.LENGTH_SHORT
                )
                // The toast is centred rather than shown at its default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        mDialog.show()
    }

    fun onDeleteAccount() {
        // Only shows a text message from resources with an OK button; no request is made and no
        // account state changes.
        val mDialog = MaterialDialog(context!!).message(text = activity!!.resources.getString(R.string.accountsetting_delete_account_tips))
            .cornerRadius(10f)
            .positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK"))
        mDialog.show()
    }

    fun onChangeAvatar() {
        // Limits the picker to images, with no camera capture, no counting badges and no
        // original-size option, and allows at most one selection.
        Matisse.from(activity)
            .choose(MimeType.ofImage(), false)
            .capture(false)
            .countable(false)
            .gridExpectedSize(
                activity!!.resources.getDimensionPixelSize(R.dimen.grid_expected_size)
            )
            .maxSelectable(1)
            .imageEngine(GlideEngine())
            .thumbnailScale(0.85f)
            .originalEnable(false)
            .showSingleMediaType(true)
            .autoHideToolbarOnSingleTap(true)
            .forResult(IMAGE_PICKER_ACTIVITY_REQUEST_CODE)
    }

    fun changeAvatar(path: String) {
        // With no token the method returns before showing loading, so nothing is uploaded and the
        // view stays unchanged.
        val token = LoginService.token ?: return
        mView?.run {
            showLoading()
        }
        // The loading shown above is hidden inside uploadAvatar, whether the upload fails,
        // succeeds or throws on enqueue.
        uploadAvatar(path, UrlGlobal.getChangeAvatarUrl(), token)
    }

    override fun onMessageEvent(event: MessageEvent) {
        // Event types other than these two are ignored.
        if (event.type == EMessageType.userHeader) {
            mView?.run {
                updateUserHeader()
            }
        } else if (event.type == EMessageType.userNickName) {
            mView?.run {
                updateUserNickName()
            }
        }
    }

    /**
     * Sends the image as a form part named "avatar", using the file's own name, and puts the token
     * in a "token" header. Every outcome hides loading and then deletes the local file at
     * imagePath, including after a successful upload.
     */
    private fun uploadAvatar(imagePath: String, url: String, token: String) {

        var file: File? = null

        try {
            file = File(imagePath)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        // A new OkHttpClient is created for each upload call.
        val client = OkHttpClient()
        val requestBody: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "avatar",
                file!!.name,
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            ).build()
        val request: Request = Request
            .Builder()
            .url(url)
            .addHeader("token", token)
            .post(requestBody)
            .build()

        try {
            // enqueue returns at once; one of the two callbacks runs later, when the call
            // completes.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mView?.run {
                        hideLoading()
                    }
                    file!!.delete()
                }

                override fun onResponse(call: Call, response: Response) {
                    mView?.run {
                        hideLoading()
                    }
                    // isSuccessful means an HTTP status from 200 to 299. Only then does
                    // LoginService refresh the header image; other statuses fall through to
                    // cleanup.
                    if (response.isSuccessful) {
                        //成功
                        LoginService.UpdateHeaderImage()
                    }
                    // Closing the response releases its body and connection, whatever the status
                    // was.
                    response.close()
                    file!!.delete()
                }

            })
        } catch (e: Exception) {
            //上传失败
            mView?.run {
                // Reached only when creating or enqueueing the call throws synchronously; the
                // cleanup matches onFailure.
                hideLoading()
            }
            file!!.delete()
        }
    }

    /**
     * Returning true opts this presenter in to event delivery, which is how onMessageEvent gets
     * called.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}

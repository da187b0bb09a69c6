/*
 * Base activity for MVP screens. A subclass supplies its presenter, which onCreate attaches as
 * view, lifecycle provider, context and activity, and which onDestroy detaches. The view callbacks
 * use a progress dialog created in onCreate, or message dialogs whose OK label comes from
 * LanguageService.
 */
package com.zalnenix.www.base.presenter.activity

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.base.control.ProgressLoading
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.presenter.view.IBaseView
import com.zalnenix.www.lang.LanguageService

abstract class BaseMvpActivity<V : IBaseView, T : BasePresenter<*>> : BaseActivity(), IBaseView {
    /**
     * Built on first access, which is normally the attachView call in onCreate.
     */
    val mPresenter: T by lazy { createPresenter() }
    private lateinit var mLoadingDialog: ProgressLoading

    abstract fun createPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast relies on the subclass implementing V.
        mPresenter.attachView(this as V)
        mPresenter.lifecycleProvider = this
        mPresenter.context = this
        mPresenter.activity = this

        // Calling showLoading or hideLoading before this line throws, because the lateinit field
        // is still unset.
        mLoadingDialog = ProgressLoading.create(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun showLoading() {
        mLoadingDialog.showLoading()
    }

    override fun hideLoading() {
        mLoadingDialog.hideLoading()
    }

    override fun onShowTip(text: String) {
        MaterialDialog(this).show {
            message(text = text)
            cornerRadius(10f)
            negativeButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK"))
        }
    }

    override fun onErrorTip(title: String, text: String) {
        MaterialDialog(this).show {
            // With an empty title the dialog shows only the message.
            if (title.isNotEmpty()) title(text = title)
            message(text = text)
            cornerRadius(10f)
            negativeButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK"))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drops everything the superclass saved, so none of it reaches the recreated activity.
        outState.clear()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}

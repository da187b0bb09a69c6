/*
 * Base dialog fragment for MVP. The subclass supplies a presenter, which is created lazily,
 * attached in onCreate with the fragment's context and host activity, and detached in onDestroy.
 */
package com.zalnenix.www.base.presenter.dialogfragment

import android.os.Bundle
import com.zalnenix.www.base.presenter.BaseDialogFragmentPresenter
import com.zalnenix.www.base.presenter.view.IBaseDialogFragmentView

abstract class BaseMvpDialogFragment<V : IBaseDialogFragmentView, T : BaseDialogFragmentPresenter<*>> : BaseDialogFragment(),
    IBaseDialogFragmentView {
    val mPresenter: T by lazy { createFragmentPresenter() }

    abstract fun createFragmentPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on the subclass implementing V.
        mPresenter.attachView(this as V)
        mPresenter.context = getContext()
        mPresenter.activity = getActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}

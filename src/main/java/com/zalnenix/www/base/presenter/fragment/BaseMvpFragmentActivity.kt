/*
 * Base fragment for MVP, wired like the dialog fragment base. A lazily created presenter is
 * attached in onCreate with the context and host activity, and it is detached in onDestroy.
 */
package com.zalnenix.www.base.presenter.fragment

import android.os.Bundle
import com.zalnenix.www.base.presenter.BaseFragmentPresenter
import com.zalnenix.www.base.presenter.view.IBaseFragmentView

abstract class BaseMvpFragmentActivity<V: IBaseFragmentView, T: BaseFragmentPresenter<*>> : BaseFragmentActivity(),
    IBaseFragmentView {
    val mPresenter: T by lazy { createFragmentPresenter() }

    abstract fun createFragmentPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this as V)
        mPresenter.context = getContext()
        mPresenter.activity = getActivity()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Whatever the superclass wrote is discarded, so a recreated fragment starts without it.
        outState.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}

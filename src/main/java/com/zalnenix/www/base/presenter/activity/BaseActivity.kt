/*
 * Base activity with RxLifecycle support; BaseMvpActivity builds on it.
 */
package com.zalnenix.www.base.presenter.activity

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

open class BaseActivity : RxAppCompatActivity()

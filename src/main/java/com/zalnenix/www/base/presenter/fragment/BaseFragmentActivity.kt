/*
 * Plain Fragment base that BaseMvpFragmentActivity builds on.
 */
package com.zalnenix.www.base.presenter.fragment

import androidx.fragment.app.Fragment

open class BaseFragmentActivity : Fragment()

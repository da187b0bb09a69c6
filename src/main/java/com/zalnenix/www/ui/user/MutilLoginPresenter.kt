/*
 * Declares a presenter for the multi-device login view that adds nothing to its base.
 */
package com.zalnenix.www.ui.user

import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.ui.user.base.IMutilLoginView

class MutilLoginPresenter: BasePresenter<IMutilLoginView>() {
}

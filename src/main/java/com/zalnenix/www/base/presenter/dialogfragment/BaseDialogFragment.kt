/*
 * Plain DialogFragment base that BaseMvpDialogFragment builds on.
 */
package com.zalnenix.www.base.presenter.dialogfragment

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment()

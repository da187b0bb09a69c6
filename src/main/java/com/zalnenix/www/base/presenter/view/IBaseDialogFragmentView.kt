/*
 * Marker interface bounding the view type of BaseMvpDialogFragment.
 */
package com.zalnenix.www.base.presenter.view

interface IBaseDialogFragmentView

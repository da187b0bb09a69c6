/*
 * Marker interface bounding the view type of BaseMvpFragmentActivity.
 */
package com.zalnenix.www.base.presenter.view

interface IBaseFragmentView

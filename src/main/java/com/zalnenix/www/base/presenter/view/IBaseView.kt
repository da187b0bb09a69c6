/*
 * View callbacks for loading indicators and for tip or error messages.
 */
package com.zalnenix.www.base.presenter.view

interface IBaseView {
    //显示加载
    fun showLoading()

    //隐藏加载
    fun hideLoading()

    fun onShowTip(text:String)

    fun onErrorTip(title:String, text:String)
}

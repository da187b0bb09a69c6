/*
 * Gives the widget host a CountdownListRemoteViewsFactory built with the application context, and
 * that factory supplies every row of the list.
 */
package com.zalnenix.www

import android.content.Intent
import android.widget.RemoteViewsService

class CountdownListService : RemoteViewsService() {
    /**
     * 通过实现一个RemoteViewsService Service 和 RemoteViewsFactory作为一个适配器，
     * 填充需要显示的数据
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return CountdownListRemoteViewsFactory(applicationContext, intent)
    }
}

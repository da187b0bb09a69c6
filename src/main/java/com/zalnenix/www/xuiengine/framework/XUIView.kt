package com.zalnenix.www.xuiengine.framework

import android.content.Context
import android.view.View

/**
 * The view that a frame.xml "XUIView" element makes (XUIMakeDataService).
 */
class XUIView(context: Context) : View(context)

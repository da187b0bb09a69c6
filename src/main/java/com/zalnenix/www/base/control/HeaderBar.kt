/*
 * Reads a back-button flag and a title from styled attributes at construction, inflates the header
 * layout into itself, and applies both to the inflated views each time it is attached to a window;
 * the back button finishes the host Activity with a slide transition.
 */
package com.zalnenix.www.base.control

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnenix.www.R

class HeaderBar : FrameLayout {

    private var titleText: String? = null
    private var isShowBack: Boolean = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar)
        // Indexes 0 and 1 follow the HeaderBar styleable order; a missing flag keeps the back
        // button visible.
        isShowBack = ta.getBoolean(0, true)
        titleText = ta.getString(1)
        View.inflate(context, R.layout.layout_header_bar, this)

        ta.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.mTitleBarLeftIv).setOnClickListener {
            val context = context as Activity
            context.finish()
            context.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
        findViewById<ImageView>(R.id.mTitleBarLeftIv).visibility = if (isShowBack) View.VISIBLE else View.GONE
        // Without a title attribute, the layout's own text stays.
        if (titleText != null) {
            findViewById<TextView>(R.id.mTitleBarTv).text = titleText
        }
    }
}

/*
 * A loading dialog that can only be built through create(). create() applies the style, layout and
 * a centred, lightly dimmed window, then takes the spinner's AnimationDrawable from the image
 * background. showLoading shows the dialog and starts that animation, and hideLoading dismisses
 * the dialog and stops it.
 */
package com.zalnenix.www.base.control

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.widget.ImageView
import com.zalnenix.www.R

/**
 * @description 自定义ProgressLoading
 */
class ProgressLoading private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    companion object {
        /**
         * @description 创建加载对话框
         */
        fun create(context: Context): ProgressLoading {
            val mDialog =
                    ProgressLoading(
                        context,
                        R.style.LightProgressDialog
                    )
            // Content must be set before the findViewById below, or the loading image is not
            // found.
            mDialog.setContentView(R.layout.progress_dialog)
            mDialog.setCancelable(true)
            // The back key cancels the dialog, but touches outside it do not.
            mDialog.setCanceledOnTouchOutside(false)
            val lp = mDialog.window?.attributes
            lp?.gravity = Gravity.CENTER
            lp?.dimAmount = 0.2f
            mDialog.window?.attributes = lp        // 透明度为0.2
            val loadingImageView = mDialog.findViewById<ImageView>(R.id.iv_loading)
            // The iv_loading background in the layout must be an AnimationDrawable, or this cast
            // throws.
            mDialog.animDrawable = loadingImageView.background as AnimationDrawable
            return mDialog
        }
    }

    /**
     * Each dialog holds its own animation.
     */
    private var animDrawable: AnimationDrawable? = null

    fun showLoading() {
        super.show()
        animDrawable?.start()
    }

    fun hideLoading() {
        super.dismiss()
        if (animDrawable != null) {
            animDrawable!!.stop()
        }
    }
}

/*
 * A countdown button for verification codes. requestSendVerifyNumber saves the current label,
 * starts a main-thread runnable and fires the registered callback. The runnable disables the
 * button and shows the remaining seconds once per second. At zero it calls resetCounter, which
 * re-enables the button, restores the saved or given label and resets the count. removeRunable
 * stops a running countdown without restoring the label.
 */
package com.zalnenix.www.base.control

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Button
import androidx.core.content.ContextCompat
import com.zalnenix.www.R

/**
 * @ClassName VerifyButton
 */
class VerifyButton(mContext: Context, attrs: AttributeSet) : Button(mContext, attrs) {
    private var mCount = 60//倒计时60秒
    private var mOldText: String? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val countDown = object : Runnable {
        override fun run() {

            this@VerifyButton.text = "${mCount}s "
            this@VerifyButton.setTextColor(ContextCompat.getColor(context, R.color.common_disable))
            this@VerifyButton.isEnabled = false

            // The button shows 60s at once, then one second less each second; the run at about 60
            // seconds shows 0s and resets immediately.
            if (mCount > 0) {
                mHandler.postDelayed(this, 1000)
                mCount -= 1
            } else {
                // 调用resetCounter 会自行 setEnabled

                resetCounter()
            }
        }
    }

    init {
        setTextColor(ContextCompat.getColor(context, R.color.verify_code_text))
        setBackgroundColor(ContextCompat.getColor(context, R.color.page_background_color))
        //取消系统默认动画
        stateListAnimator = null
    }

    /**
     * 请求发送验证码
     */
    fun requestSendVerifyNumber() {//设置延时
        mOldText = text.toString()
        mHandler.postDelayed(countDown, 0)
        if (mOnVerifyBtnClick != null)
            mOnVerifyBtnClick!!.onClick()
    }

    fun removeRunable() {
        mHandler.removeCallbacks(countDown)
    }

    /**
     * 重置状态
     */
    fun resetCounter(vararg text: String) {
        this.isEnabled = true
        // With no argument, or an empty first one, the label falls back to the one saved when the
        // countdown began.
        if (text.isNotEmpty() && "" != text[0])
            this@VerifyButton.text = text[0]
        else
            this@VerifyButton.text = mOldText

        setTextColor(ContextCompat.getColor(context, R.color.link_button_text_normal))
        this.mCount = 60
    }

    interface OnVerifyBtnClick {
        /**
         * 具体处理
         */
        fun onClick()
    }

    private var mOnVerifyBtnClick: OnVerifyBtnClick? = null

    fun setOnVerifyBtnClick(onVerifyBtnClick: OnVerifyBtnClick) {
        this.mOnVerifyBtnClick = onVerifyBtnClick
    }
}

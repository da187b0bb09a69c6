/*
 * Shows the saved edit history of one calendar entry in a popup, lets VIP users restore a past
 * version or delete all history, and shows an upgrade prompt to everyone else. The constructor
 * finds the views, wires the click handlers, registers with EventBus and, for VIP users, requests
 * a history sync. Sync results arrive on the main thread through onMessage, which fills the list
 * through onHistoryQueryComplete or closes the window after a delete. Restoring writes the chosen
 * text into the entry for the date parsed from the unique id, then posts a sticky editorChanged
 * event. The owner must call UnRegister, because the constructor registers with EventBus and the
 * window never unregisters itself.
 */
package com.zalnenix.www.ui.editor.history

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.uniqueIdToDate
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.module.SyncResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PopupHistoryWindow(
    private val activity: Activity,
    uniqueId: String,
    contentView: View,
    width: Int,
    height: Int,
    focusable: Boolean
) : PopupWindow(contentView, width, height, focusable) {

    private val mBack: ImageButton
    private val mDeleteHistory: ImageButton
    private val mHistoryList: ListView
    private val mLoading: ImageView
    /**
     * Reassigned from mLoading's background on every showLoading and hideLoading call; the cast
     * throws ClassCastException if that background is not an AnimationDrawable.
     */
    private lateinit var animDrawable: AnimationDrawable
    private val mHistoryInfo: LinearLayoutCompat
    private val mHistoryImageTip: ImageView
    private val mHistoryTip: TextView
    private val mUpgradeButton: Button

    /**
     * Set to true only by the upgrade button just before dismiss, so it can be read after the
     * window closes to tell an upgrade request from a plain close. The JvmName gives Java callers
     * an isNeedUpgradeVip getter.
     */
    @get:JvmName("isNeedUpgradeVip")
    var needUpgradeVip: Boolean = false
        private set

    /**
     * Stays null when the unique id does not parse to a date; RestoreHistory then saves nothing
     * and only dismisses.
     */
    private var currentDate: CalendarSolarDate? = null

    init {
        uniqueId.uniqueIdToDate()?.let {
            currentDate = it.toCalendarSolarDate()
        }

        mBack = contentView.findViewById(R.id.mBack)
        mDeleteHistory = contentView.findViewById(R.id.mDeleteHistory)
        mHistoryList = contentView.findViewById(R.id.mHistoryList)
        mLoading = contentView.findViewById(R.id.mLoading)
        mHistoryInfo = contentView.findViewById(R.id.mHistoryInfo)
        mHistoryImageTip = contentView.findViewById(R.id.mHistoryImageTip)
        mHistoryTip = contentView.findViewById(R.id.mHistoryTip)
        mUpgradeButton = contentView.findViewById(R.id.mUpgradeButton)

        // 返回按钮
        mBack.setOnClickListener { dismiss() }

        // 删除全部历史记录
        mDeleteHistory.setOnClickListener {
            MaterialDialog(activity)
                .message(text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_DEL_TOP"))
                .cornerRadius(10f)
                .positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL"))
                .negativeButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK")) {
                    // The spinner keeps running until a syncComplete event carrying
                    // deleteHistoryDataUniqueId reaches onMessage.
                    showLoading()
                    SyncService.NeedDeleteDataByUniqueId(uniqueId)
                }
                .show()
        }

        // Turned on only by onHistoryQueryComplete, once it finds at least one history entry.
        mDeleteHistory.isEnabled = false// 没有历史数据时，不允许删除

        // Registered before the sync request below so that its completion event can reach
        // onMessage.
        EventBus.getDefault().register(this)

        if(LoginService.vip){
            showLoading()
            // The empty-history text is set here but kept hidden; showEmptyHistory or the
            // fetch-error branch makes the tip visible later.
            mHistoryTip.setText(LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_EMPTY"))
            mHistoryTip.visibility = View.GONE
            mHistoryImageTip.visibility = View.GONE
            mUpgradeButton.visibility = View.GONE
            SyncService.NeedSyncByUniqueId(uniqueId, false, false)
        }else{
            // 非 vip 用户，不显示列表和加载动画
            mLoading.visibility = View.GONE
            mHistoryList.visibility = View.GONE
            mHistoryTip.setText(LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_NEEDVIP"))
        }

        // 历史列表
        mHistoryList.setOnItemClickListener { adapterView, view, i, l ->
            val restoreData = view.findViewById<TextView>(R.id.mDateTitle).tag as? String ?: return@setOnItemClickListener
            MaterialDialog(activity)
                .message(text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_RESTORE_TOP"))
                .cornerRadius(10f)
                .positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL"))
                .negativeButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK")) {
                    RestoreHistory(restoreData)
                }
                .show()
        }

        // 升级 VIP
        mUpgradeButton.setOnClickListener {
            needUpgradeVip = true
            dismiss()
        }
    }

    /**
     * Reads the drawable again on each call instead of caching it in the constructor.
     */
    fun showLoading() {
        animDrawable = mLoading.background as AnimationDrawable
        animDrawable.start()
        mLoading.visibility = View.VISIBLE
    }

    fun hideLoading() {
        animDrawable = mLoading.background as AnimationDrawable
        animDrawable.stop()
        mLoading.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent) {
        // Only syncComplete events are handled. A result may carry both a query id and a delete
        // id, and each is handled on its own.
        if (event.type == EMessageType.syncComplete) {
            val result = event.serializable as SyncResult
            if (result.error == null) {
                if (result.getHistoryDataUniqueId != null) {
                    hideLoading()
                    onHistoryQueryComplete(result.getHistoryDataUniqueId!!)
                }
                if (result.deleteHistoryDataUniqueId != null) {
                    // After a successful server delete, the local copy of the history for that id
                    // is removed before the window closes.
                    CalendarLogicService.oData.DeleteCalendarHistory(result.deleteHistoryDataUniqueId!!)
                    dismiss()
                }
            } else {
                // A failed fetch shows a network-error image and message. A failed delete only
                // stops the spinner and leaves the window open.
                if (result.getHistoryDataUniqueId != null) {
                    hideLoading()
                    mHistoryImageTip.setImageResource(R.mipmap.history_network_error)
                    mHistoryImageTip.visibility = View.VISIBLE
                    mHistoryTip.setText(LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_GET_ERROR"))
                    mHistoryTip.visibility = View.VISIBLE
                }
                if (result.deleteHistoryDataUniqueId != null) {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Reads the locally stored history for the id. A null or empty result shows the empty state.
     * The adapter is created on the first non-empty result and then reused with new data.
     */
    fun onHistoryQueryComplete(uniqueId: String) {
        val historyData = CalendarLogicService.oData.GaveCalendarHistoryData(uniqueId)
        if (historyData == null) {
            showEmptyHistory()
        } else {
            if (historyData.size > 0) {
                if (mHistoryList.adapter == null) {
                    val adapter = HistoryListItemAdapter(
                        activity,
                        R.layout.history_result_item,
                        historyData
                    )
                    mHistoryList.adapter = adapter
                } else {
                    val adapter = mHistoryList.adapter as HistoryListItemAdapter
                    adapter.data = historyData
                    adapter.notifyDataSetChanged()
                }
                mDeleteHistory.isEnabled = true
            } else {
                showEmptyHistory()
            }
        }
    }

    /**
     * This is the only place that unregisters, so leaving it uncalled keeps the window subscribed
     * after dismissal.
     */
    fun UnRegister() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * 恢复历史
     */
    internal fun RestoreHistory(content: String) {
        // A null date or a null make() result skips the save entirely.
        currentDate?.make()?.let {
            val data = CalendarLogicService.oData.GetCalendarItemByDate(it)
            data.it_content = content
            data.it_mtime = true
            CalendarLogicService.oData.SaveCalendarData(data)
            // Posted as sticky so subscribers that register later still receive the changed date.
            EventBus.getDefault().postSticky(MessageEvent(EMessageType.editorChanged).put(it))
            // Only VIP users push the restored data to the server.
            if(LoginService.vip){
                SyncService.NeedSync(ESyncType.data, false, true)
            }
        }
        // The window dismisses whether or not anything was saved.
        this.dismiss()
    }

    private fun showEmptyHistory() {
        mHistoryImageTip.setImageResource(R.mipmap.history_empty)
        mHistoryImageTip.visibility = View.VISIBLE
        mHistoryTip.setText(LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_EMPTY"))
        mHistoryTip.visibility = View.VISIBLE
    }


}

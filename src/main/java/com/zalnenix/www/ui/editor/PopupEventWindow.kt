/*
 * Popup editor for creating, editing, completing and deleting one calendar event on a given day.
 * The constructor attaches listeners to views inside the supplied content view, then calls
 * initEventData, which fills the controls and the cur* fields from a stored event when uniqueId is
 * non-empty. Pickers opened by those listeners only write back into the cur* fields and their
 * labels; nothing is stored until OK is pressed. onOkTask then builds content, recurrence,
 * reminder and info values from those fields through the get* helpers, and either updates the
 * stored event or adds a new one. Afterwards it registers the reminder, requests a sync for VIP
 * users, posts a reload event and dismisses the window.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.github.gzuliyujiang.wheelpicker.annotation.DateMode
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.kyleduo.switchbutton.SwitchButton
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.toDate
import com.zalnenix.www.base.utils.DateUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EEventType
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.EWeek
import com.zalnenix.www.logic.model.EventInfoData
import com.zalnenix.www.logic.model.isCompleteDate
import com.zalnenix.www.logic.model.MakeComplete
import com.zalnenix.www.logic.model.Copy
import com.zalnenix.www.logic.model.AddCompleteDate
import com.zalnenix.www.logic.model.RemoveCompleteDate
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.RecurrenceData
import com.zalnenix.www.logic.model.MakeJson
import com.zalnenix.www.logic.model.ReminderData
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.logic.reminder.ReminderService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.greenrobot.eventbus.EventBus

/**
 * anchorView is used only to anchor the colour panel, and activity only to host the option, date
 * and count pickers. An empty uniqueId makes the window a new-event editor; a non-empty one loads
 * that event.
 */
class PopupEventWindow(
        anchorView: View,
        activity: Activity,
        date: CalendarSolarDate,
        uniqueId: String,
        contentView: View,
        width: Int,
        height: Int,
        focusable: Boolean
) : PopupWindow(contentView, width, height, focusable) {
    /**
     * Each view is looked up in contentView once, on first access, and then cached. Because of
     * this, the listeners in init and the later helpers all share the same view instances.
     */
    private val mBack by lazy { contentView.findViewById<ImageButton>(R.id.mBack) as ImageButton }
    private val mDeleteEvent by lazy { contentView.findViewById<ImageButton>(R.id.mDeleteEvent) as ImageButton }
    private val mEventOk by lazy { contentView.findViewById<Button>(R.id.mEventOk) as Button }
    private val mEventComplete by lazy { contentView.findViewById<CheckBox>(R.id.mEventComplete) as CheckBox }
    /**
     * Internal rather than private, so code elsewhere in the module can reach the text field
     * directly.
     */
    internal val mEventEditor by lazy { contentView.findViewById<EditText>(R.id.mEventEditor) as EditText }
    private val mEventTextColor by lazy { contentView.findViewById<ImageButton>(R.id.mEventTextColor) as ImageButton }
    private val mRepeatType by lazy { contentView.findViewById<RelativeLayout>(R.id.mRepeatType) as RelativeLayout }
    private val mEndTime by lazy { contentView.findViewById<RelativeLayout>(R.id.mEndTime) as RelativeLayout }
    private val mRepeatText by lazy { contentView.findViewById<TextView>(R.id.mRepeatText) as TextView }
    private val mEndTimeTitle by lazy { contentView.findViewById<TextView>(R.id.mEndTimeTitle) as TextView }
    private val mEndTimeText by lazy { contentView.findViewById<TextView>(R.id.mEndTimeText) as TextView }
    private val mLunarRepeatItem by lazy { contentView.findViewById<LinearLayoutCompat>(R.id.mLunarRepeatItem) as LinearLayoutCompat }
    private val mLunarRepeat by lazy { contentView.findViewById<SwitchButton>(R.id.mLunarRepeat) as SwitchButton }
    private val mEventReminder by lazy { contentView.findViewById<SwitchButton>(R.id.mEventReminder) as SwitchButton }
    private val mReminderView by lazy { contentView.findViewById<LinearLayoutCompat>(R.id.mReminderView) as LinearLayoutCompat }
    private val mReminderDay by lazy { contentView.findViewById<TextView>(R.id.mReminderDay) as TextView }
    private val mReminderTime by lazy { contentView.findViewById<TextView>(R.id.mReminderTime) as TextView }
    private val mWechatReminderItem by lazy { contentView.findViewById<LinearLayoutCompat>(R.id.mWechatReminderItem) as LinearLayoutCompat }
    private val mWechatReminder by lazy { contentView.findViewById<SwitchButton>(R.id.mWechatReminder) as SwitchButton }

    /**
     * End date as a "yyyy-MM-dd" string, set by the date picker or by a loaded UNTIL value. While
     * it is null, getRecurrenceData writes no UNTIL even in end-time mode.
     */
    private var curSelectDate: String? = null
    /**
     * Quarter-hour index from 0 to 95, computed as hour * 4 + minute / 15. For example, 9:30 gives
     * 36 + 2 = 38, and getReminderData turns 38 back into 38 / 4 = 9 and 38 % 4 * 15 = 30.
     */
    private var curSelectReminderTime: Int = 0
    /**
     * Picker index from 0 to 3. It is stored negated in ReminderData.day, and loading negates it
     * back, so index 2 is saved as day -2.
     */
    private var curSelectReminderDay: Int = 0
    /**
     * Must be in "yyyy-MM-dd" form, because getStartDate, getStartDate2, getInfoData and
     * createUnionId all parse or split it that way.
     */
    private lateinit var curEditorDate: String
    /**
     * Null or empty means no stored event yet: OK adds a new event instead of updating one.
     */
    private var uniqueId: String? = null

    private val pickerWidth = 200
    /**
     * Null means the configured cell text colour; see getEventTextColor and getContentText.
     */
    internal var textColor: Int? = null
    private var curfreq = EFREQ.DAILY
    /**
     * Selects whether the recurrence ends on a date (UNTIL) or after a number of occurrences
     * (COUNT). It also picks which picker the end-time text opens.
     */
    private var endTimeSelect = EEndTimerSelect.endTime
    private var curSelectRepeatCount = 1

    init {

        // Set before any listener can fire and before initEventData, because completion state,
        // recurrence fields and the new id are all derived from this day.
        curEditorDate = date.make()
        this.uniqueId = uniqueId

        mBack.setOnClickListener {
            this.dismiss()
        }

        // Deletes the stored event and, for VIP users, queues a sync. The window is dismissed
        // whether or not an id was present.
        mDeleteEvent.setOnClickListener {
            this.uniqueId?.apply {
                CalendarLogicService.oEvent.DeleteCalendarEventByUniqueId(this)
                // Sticky, so a subscriber that registers after this post still receives the
                // cell-change notice.
                EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarCellInfoChanged))
                // 同步服务中有新的任务等待同步
                if (LoginService.vip) {
                    SyncService.NeedSync(ESyncType.event, false, true)
                }
            }
            this.dismiss()
        }

        mEventOk.setOnClickListener {
            onOkTask()
        }

        // The callback may pass null. That resets textColor to the configured cell colour, and
        // getEventTextColor then applies that colour.
        mEventTextColor.setOnClickListener {
            ColorSelectPanel.Popup(
                    anchorView,
                    LanguageService.GetLanguageById("IDS_EDIT_SELECT_TEXTCOLOR_COLOR"),
                    fun(color: Int?) {
                        textColor = color
                        mEventEditor.setTextColor(getEventTextColor())
                    }
            )
        }

        mRepeatType.setOnClickListener {

            // With lunar repeat on, only yearly and monthly are offered; the lunar switch listener
            // below enforces the same limit on curfreq itself.
            val list = ArrayList<RepeatTypePickerData>()
            if (mLunarRepeat.isChecked) {
                list.add(RepeatTypePickerData(EFREQ.YEARLY))
                list.add(RepeatTypePickerData(EFREQ.MONTHLY))
            } else {
                list.add(RepeatTypePickerData(EFREQ.YEARLY))
                list.add(RepeatTypePickerData(EFREQ.MONTHLY))
                list.add(RepeatTypePickerData(EFREQ.DAILY))
                list.add(RepeatTypePickerData(EFREQ.WEEKLY))
            }

            val picker = OptionPicker(activity)
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setBodyWidth(pickerWidth)
            picker.setData(list)
            picker.setDefaultPosition(RepeatTypePickerData.GetIndexByFreq(curfreq))
            // Only the frequency and its label change here; the recurrence rule itself is built
            // later by getRecurrenceData.
            picker.setOnOptionPickedListener(fun(_: Int, item: Any?) {
                curfreq = (item as RepeatTypePickerData).GetFreq()
                mRepeatText.text = RepeatTypePickerData.GetStringByFreq(curfreq)
            })
            picker.show()
        }

        // Reopens the picker for whichever end mode is current, so the user can change the value
        // without choosing the mode again.
        mEndTimeText.setOnClickListener {
            when (endTimeSelect) {
                EEndTimerSelect.endTime -> {
                    onPickerEndTime(activity)
                }
                EEndTimerSelect.repeatCount -> {
                    onPickerRepeatCount(activity)
                }
                else -> {
                }
            }
        }

        // First asks for the end mode, then opens the matching picker. endTimeSelect changes only
        // when that second picker is confirmed, so cancelling it keeps the old mode.
        mEndTime.setOnClickListener {
            val list = ArrayList<EndTimePickerData>()
            list.add(EndTimePickerData(EEndTimerSelect.endTime))
            list.add(EndTimePickerData(EEndTimerSelect.repeatCount))

            val picker = OptionPicker(activity)
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setBodyWidth(pickerWidth)
            picker.setData(list)
            picker.setDefaultPosition(EndTimePickerData.GetIndexByFreq(endTimeSelect))
            picker.setOnOptionPickedListener(fun(_: Int, item: Any?) {
                when ((item as EndTimePickerData).GetEndTimeSelect()) {
                    EEndTimerSelect.endTime -> {
                        onPickerEndTime(activity)
                    }
                    EEndTimerSelect.repeatCount -> {
                        onPickerRepeatCount(activity)
                    }
                    else -> {
                    }
                }
            })
            picker.show()
        }

        // Setting the paint flags replaces every flag with strike-through alone, and unchecking
        // clears them all to 0. A completed event is also drawn in the same colour at half alpha.
        mEventComplete.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mEventEditor.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                mEventEditor.setTextColor(getEventTextColor(true))
            } else {
                mEventEditor.setPaintFlags(0)
                mEventEditor.setTextColor(getEventTextColor())
            }
        }

        // Each time the reminder is switched on, the time is reset to the next quarter hour while
        // the day index keeps its previous value. The WeChat row is shown only for subscribed
        // users, but it is hidden whenever the reminder is switched off.
        mEventReminder.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> {
                    mReminderView.visibility = View.VISIBLE
                    mReminderDay.text = ReminderDayPicker.GetStringByReminderDay(curSelectReminderDay)
                    curSelectReminderTime = getCurTimeSelect()
                    mReminderTime.text = ReminderTimePicker.GetStringByReminderTime(curSelectReminderTime)
                    if (LoginService.isWechatSubscribe) {
                        mWechatReminderItem.visibility = View.VISIBLE
                    }
                }
                else -> {
                    mReminderView.visibility = View.GONE
                    mWechatReminderItem.visibility = View.GONE
                }
            }
        }

        // Lunar recurrence supports only monthly and yearly, so a daily or weekly choice is moved
        // to monthly. Switching lunar off leaves curfreq as it is.
        mLunarRepeat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 如果农历提醒开启,重复频率不能为周和天
                if (curfreq == EFREQ.WEEKLY || curfreq == EFREQ.DAILY) {
                    curfreq = EFREQ.MONTHLY
                    mRepeatText.text = RepeatTypePickerData.GetStringByFreq(curfreq)
                }
            }
        }

        // Offers indexes 0 to 3, and the chosen index is also the picker position, so
        // curSelectReminderDay doubles as the default position.
        mReminderDay.setOnClickListener {
            val list = ArrayList<ReminderDayPicker>()
            list.add(ReminderDayPicker(0))
            list.add(ReminderDayPicker(1))
            list.add(ReminderDayPicker(2))
            list.add(ReminderDayPicker(3))

            val picker = OptionPicker(activity)
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setBodyWidth(pickerWidth)
            picker.setData(list)
            picker.setDefaultPosition(curSelectReminderDay)
            picker.setOnOptionPickedListener(fun(_: Int, item: Any?) {
                curSelectReminderDay = (item as ReminderDayPicker).GetDayIndex()
                mReminderDay.text = ReminderDayPicker.GetStringByReminderDay(curSelectReminderDay)
            })
            picker.show()
        }

        mReminderTime.setOnClickListener {

            val curTimeSelect = curSelectReminderTime

            // Builds 96 labels, "0:00", "0:15" up to "23:45", so that a list position equals the
            // quarter-hour index kept in curSelectReminderTime.
            val list = ArrayList<String>()
            for (i in 0..23)
                for (j in 0..3)
                    list.add(String.format("%d:%02d", i, j * 15))
            val picker = OptionPicker(activity)
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setBodyWidth(pickerWidth)
            picker.setData(list)
            picker.setDefaultPosition(curTimeSelect)
            // The picked position is stored directly, because it already is the quarter-hour
            // index.
            picker.setOnOptionPickedListener(fun(index: Int, item: Any?) {
                curSelectReminderTime = index
                mReminderTime.text = ReminderTimePicker.GetStringByReminderTime(curSelectReminderTime)
            })
            picker.show()
        }

        // Runs last, so loading values into the switches fires the listeners registered above, for
        // example the complete checkbox applying strike-through.
        initEventData(uniqueId)
    }

    /**
     * Resets the reminder controls, then copies the event's completion state, text and colour,
     * frequency, end condition, reminder and WeChat flag into the controls and cur* fields. Fields
     * the event does not set keep their defaults. The end-mode title and repeat label are
     * refreshed last, from whatever values were settled.
     */
    fun initEventData(uniqueId: String) {
        // 默认值
        if (LanguageService.langCode == ELangCode.usa) {
            // The lunar switch is hidden for this language code, and getRecurrenceData ignores it
            // there.
            mLunarRepeatItem.visibility = View.GONE
        }
        mEventReminder.isChecked = false
        mWechatReminder.isChecked = false
        mReminderView.visibility = View.GONE
        uniqueId.apply {
            if (this.length > 0) {
                // 修改日程
                val event = CalendarLogicService.oEvent.GetCalendarEventByUniqueId(this)

                if (event != null) {
                    // 完成
                    event.info?.apply {
                        // Completion is tracked per day, so a recurring event shows as complete
                        // only for the day being edited.
                        if (this.isCompleteDate(curEditorDate)) {
                            mEventComplete.isChecked = true
                        }
                    }
                    // 更新文本
                    event.ev_content?.trim()?.apply {
                        if (this.length > 0) {
                            val mkDown = MarkDown(this)
                            // A colour embedded in the stored markup becomes the editor's chosen
                            // colour; without one, textColor keeps its previous value.
                            mkDown.mkTextColor?.let { textColor = it }
                            if (mEventComplete.isChecked) {
                                mEventEditor.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                            }
                            mEventEditor.setText(mkDown.mkText)
                            mEventEditor.setTextColor(getEventTextColor(mEventComplete.isChecked))
                        }
                    }
                    // 更新重复
                    event.rrule?.FREQ?.let {
                        curfreq = it
                    } ?: event.rrule?.let {
                        // 更新阴历提醒
                        it.LUNARFREQ?.let { lunarfreq ->
                            if (LanguageService.langCode != ELangCode.usa) {
                                mLunarRepeat.isChecked = true
                            }
                            when (lunarfreq) {
                                EFREQ.MONTHLY -> curfreq = EFREQ.MONTHLY
                                EFREQ.YEARLY -> curfreq = EFREQ.YEARLY
                                else -> curfreq = EFREQ.MONTHLY
                            }
                        }
                    }
                    // 更新重复次数
                    event.rrule?.let {
                        it.COUNT?.let { count ->
                            endTimeSelect = EEndTimerSelect.repeatCount
                            curSelectRepeatCount = count
                            mEndTimeText.text = SelectRepeatCountPicker.GetStringByRepeatCount(curSelectRepeatCount)
                        }
                    } ?: event.rrule?.let {
                        it.UNTIL?.let { until ->
                            until.toDate("yyyyMMdd'T'HHmmss'Z'")?.let { untilDate ->
                                endTimeSelect = EEndTimerSelect.endTime
                                // Normalised to "yyyy-MM-dd" so getRecurrenceData can rebuild
                                // UNTIL from it if the user saves without touching the end date.
                                curSelectDate = DateUtils.dateToString(untilDate, "yyyy-MM-dd")
                                mEndTimeText.text = CalendarLogicService.oString.GetFormatedLocalTime(untilDate.toCalendarSolarDate())
                            }
                        }
                    } ?: run {
                        // 默认重复为间隔
                        mEndTimeText.text = GetRecurrenceIntervalString()
                    }
                    // 提醒
                    event.reminder?.let {
                        mEventReminder.isChecked = true
                        // Stored day offsets are negated picker indexes, so a stored -2 selects
                        // index 2.
                        curSelectReminderDay = -1 * it.day
                        mReminderDay.text = ReminderDayPicker.GetStringByReminderDay(curSelectReminderDay)
                        // Converts the stored time back to the picker index. For example, 18:45
                        // gives 18 * 4 + 45 / 15 = 75.
                        curSelectReminderTime = it.hour * 4 + it.minute / 15
                        mReminderTime.text = ReminderTimePicker.GetStringByReminderTime(curSelectReminderTime)
                        // 微信
                        if (LoginService.isWechatSubscribe) {
                            // A null NOTIFYWECHAT or a null info block both count as off.
                            when (event.info?.NOTIFYWECHAT) {
                                true -> {
                                    mWechatReminder.isChecked = true
                                }
                                else -> {
                                    mWechatReminder.isChecked = false
                                }
                            }
                            mWechatReminderItem.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                // 默认重复为间隔
                mEndTimeText.text = GetRecurrenceIntervalString()
            }
        }
        // 更新顶部文本
        mEndTimeTitle.text = EndTimePickerData.GetEndTimeString(endTimeSelect)
        // 更新重复
        mRepeatText.text = RepeatTypePickerData.GetStringByFreq(curfreq)
    }

    /**
     * Opens a year-month-day picker ranging from the editing day, or today if that day fails to
     * parse, to 300 months ahead. Confirming stores the date and switches the end mode to end
     * time.
     */
    private fun onPickerEndTime(activity: Activity) {
        val picker = DatePicker(activity)
        picker.setTitle(LanguageService.GetLanguageById("IDS_EVENTEDITOR_END_TIME"))
        picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
        picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
        picker.wheelLayout.apply {
            setDateMode(DateMode.YEAR_MONTH_DAY)
            setDateFormatter(PickerDateFormatter())
            setRange(getStartDate2(), DateEntity.monthOnFuture(300))
            setCurtainEnabled(true)
            setIndicatorEnabled(true)
        }
        // Stops the wheels from resetting when linked columns change.
        picker.wheelLayout.setResetWhenLinkage(false)
        picker.setOnDatePickedListener(fun(year: Int, month: Int, day: Int) {
            // Zero-padded to "yyyy-MM-dd", the same form initEventData and getRecurrenceData
            // expect for curSelectDate.
            val saveDateString = String.format("%04d-%02d-%02d", year, month, day)
            val saveDate = CalendarSolarDate(saveDateString)
            // 更新到全局变量
            curSelectDate = saveDateString
            mEndTimeText.text = CalendarLogicService.oString.GetFormatedLocalTime(saveDate)
            endTimeSelect = EEndTimerSelect.endTime
            mEndTimeTitle.text = EndTimePickerData.GetEndTimeString(endTimeSelect)
        })
        picker.show()
    }

    /**
     * Starts from the current count; confirming stores the new count and switches the end mode to
     * repeat count.
     */
    private fun onPickerRepeatCount(activity: Activity) {
        val picker = SelectRepeatCountPicker(activity)
        picker.SetNumber(curSelectRepeatCount)
        picker.setTitle(LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_TIMES"))
        picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
        picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
        picker.setOnPickedListener(fun(count: Int) {
            curSelectRepeatCount = count
            endTimeSelect = EEndTimerSelect.repeatCount
            // 更新重复次数
            mEndTimeText.text = SelectRepeatCountPicker.GetStringByRepeatCount(curSelectRepeatCount)
            mEndTimeTitle.text = EndTimePickerData.GetEndTimeString(endTimeSelect)
        })
        picker.show()
    }

    /**
     * Rebuilds every editable value and compares it with the stored event, writing and
     * re-registering only if something differs. If no event matches uniqueId, nothing is written,
     * although onOkTask still reloads and dismisses.
     */
    private fun onUpdateEvent(uniqueId: String) {
        val event = CalendarLogicService.oEvent.GetCalendarEventByUniqueId(uniqueId)
        if (event != null) {

            //检测内容是否更改
            var bChange = false
            val contentText = getContentText()
            if (event.ev_content != contentText) {
                bChange = true
            }
            //检测重复事件是否更改
            val recurrenceData = getRecurrenceData()
            // getRecurrenceData always sets RRULE, so the rule is always compared. Equality here
            // depends on how RRULE defines equals.
            if (recurrenceData.RRULE != null) {
                if (event.rrule != recurrenceData.RRULE) {
                    bChange = true
                }
            }
            //检测提醒是否更改
            val reminderData = getReminderData()
            // When the reminder is off, reminderData is null and this yields null. Both sides
            // treat an empty string as null, so a stored "" and a disabled reminder count as
            // equal.
            val reminderText = reminderData?.make().let { if (it == "") null else it }
            val evReminderText = event.ev_reminder
            if (reminderText != (if (evReminderText == "") null else evReminderText)) {
                bChange = true
            }
            //检测其它属性是否更改
            val infoData = getInfoData(event)
            // Null info on either side is replaced by a default EventInfoData before comparing, so
            // a missing block equals an empty one. MakeComplete runs only on the changed data that
            // will be saved.
            when ((infoData ?: EventInfoData()) != (event.info ?: EventInfoData())) {
                true -> {
                    infoData?.MakeComplete()
                    bChange = true
                }
                else -> {
                }
            }

            if (bChange) {
                // 内容
                event.ev_content = contentText
                // 添加重复策略
                event.ev_recurrence = recurrenceData.MakeJson()
                event.ev_reminder = reminderText ?: ""
                // 设置其他属性
                event.ev_info = infoData?.let {
                    // When no info remains, an empty string is stored rather than an encoded null.
                    Json.Default.encodeToString(it)
                } ?: ""
                // 设置类型
                event.ev_type = EEventType.event.value
                // Any non-empty reminder turns the event into a reminder type; otherwise the type
                // reverts to a plain event.
                if (reminderText != null && reminderText.isNotEmpty()) {
                    event.ev_type = EEventType.reminder.value
                }
                // 写入到数据库
                event.ev_stime = 1
                CalendarLogicService.oEvent.SaveCalendarEvent(event)
                // 注册到提醒服务
                event.ev_unique_id?.apply { ReminderService.RegistrReminder(this) }
                // 同步服务中有新的任务等待同步
                if (LoginService.vip) {
                    SyncService.NeedSync(ESyncType.event, false, true)
                }
            }
        }
    }

    /**
     * Creates a new event from the current controls. Nothing is stored when MakeJson returns null
     * or the editing day fails to parse into a start date.
     */
    private fun onAddNewEvent() {

        //根据当前控件生成日程
        val recurrenceJson = getRecurrenceData().MakeJson()
        // The id always comes back non-null, so only the recurrence JSON and start date can block
        // the add.
        val uniqueId = createUnionId()
        val startDate = getStartDate()
        if (recurrenceJson != null && uniqueId != null && startDate != null) {

            val contentText = getContentText()
            val reminderText = getReminderData()?.make()
            // getInfoData is called without an event, so it starts from no info block and only
            // adds the WeChat flag and today's completion when those boxes are checked.
            val infoJson = Json.Default.encodeToString(getInfoData())

            // 设为日程
            val event = event_table()
            event.ev_type = EEventType.event.value
            if (reminderText != null && reminderText.isNotEmpty()) {
                event.ev_type = EEventType.reminder.value
            }
            // 普通
            event.ev_status = EEventStatus.normal.value
            // 唯一id
            event.ev_unique_id = uniqueId
            // 开始时间
            event.ev_start_date = startDate
            // 内容
            event.ev_content = contentText
            // 添加重复策略
            event.ev_recurrence = recurrenceJson
            event.ev_reminder = reminderText ?: ""
            // 设置其他属性
            event.ev_info = infoJson
            // 写入到数据库
            event.ev_stime = 1
            CalendarLogicService.oEvent.AddCalendarEvent(event)
            // 注册到提醒服务
            event.ev_unique_id?.apply { ReminderService.RegistrReminder(this) }
            // 同步服务中有新的任务等待同步
            if (LoginService.vip) {
                SyncService.NeedSync(ESyncType.event, false, true)
            }
        }
    }

    /**
     * Text that is empty after trimming is not saved: a tip is shown as the hint for one second
     * and the window stays open.
     */
    private fun onOkTask() {
        // 判断是否合法文本
        if (mEventEditor.text.trim().isEmpty()) {
            mEventEditor.hint = LanguageService.GetLanguageById("IDS_EVENTEDITOR_REMINDER_INPUT_TIP")
            // Posted to the main looper so the hint is cleared later on the UI thread, without
            // blocking the click handler.
            Handler(Looper.getMainLooper()).postDelayed({ mEventEditor.setHint("") }, 1000)
            return
        }

        //任务分支
        uniqueId?.apply { //修改
            // An empty id, like a null one, means the window was opened for a new event.
            if (this.length > 0) {
                onUpdateEvent(this)
            } else {
                onAddNewEvent()
            }
        } ?: onAddNewEvent()

        // 通知刷新
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        // 关闭窗口
        this@PopupEventWindow.dismiss()
    }

    /**
     * Packs the editor text and colour into the markup format used for ev_content. A colour equal
     * to the configured cell colour is dropped, so the stored text keeps no colour and follows the
     * cell colour.
     */
    private fun getContentText(): String {
        val saveEvent = MarkDown(mEventEditor.text.toString(), false, textColor)
        if (textColor == CalendarLogicService.oConfig.cellTextColor) {
            saveEvent.mkTextColor = null
            return saveEvent.make()
        }
        return saveEvent.make()
    }

    /**
     * Builds the rule from curfreq and the editing day. For weekly it sets BYWEEK from the
     * weekday, for monthly BYMONTHDAY from the day, and for yearly BYMONTH and BYMONTHDAY. With
     * lunar repeat it uses the lunar month and day and sets LUNARFREQ instead of FREQ. The end
     * condition adds COUNT or UNTIL.
     */
    private fun getRecurrenceData(): RecurrenceData {
        val recurrenceData = RecurrenceData(null)
        val rrule = RRULE().also {
            // 重复频率
            if (LanguageService.langCode == ELangCode.usa) {
                var freq = EFREQ.DAILY
                val saveDate = CalendarSolarDate(curEditorDate)
                when (curfreq) {
                    EFREQ.DAILY -> freq = EFREQ.DAILY
                    EFREQ.WEEKLY -> {
                        freq = EFREQ.WEEKLY
                        // Relies on getByValue finding the weekday; a null result throws because
                        // of the !! cast.
                        it.BYWEEK = EWeek.toEWeek(ECalendarWeek.getByValue(saveDate.nDayOfWeek)!!)
                    }
                    EFREQ.MONTHLY -> {
                        freq = EFREQ.MONTHLY
                        it.BYMONTHDAY = saveDate.nDay
                    }
                    EFREQ.YEARLY -> {
                        freq = EFREQ.YEARLY
                        it.BYMONTH = saveDate.nMonth
                        it.BYMONTHDAY = saveDate.nDay
                    }
                    else -> {
                    }
                }
                it.FREQ = freq
            } else {
                when (mLunarRepeat.isChecked) {
                    true -> {
                        var lunarFreq = EFREQ.DAILY
                        val saveDate = CalendarSolarDate(curEditorDate)
                        // If the lunar conversion returns null, BYMONTH and BYMONTHDAY are set to
                        // null.
                        val lunarDate = CalendarLogicService.oLunar.ConverterLunar(saveDate)
                        when (curfreq) {
                            EFREQ.MONTHLY -> {
                                lunarFreq = EFREQ.MONTHLY
                                it.BYMONTHDAY = lunarDate?.nDay
                            }
                            EFREQ.YEARLY -> {
                                lunarFreq = EFREQ.YEARLY
                                it.BYMONTH = lunarDate?.nMonth
                                it.BYMONTHDAY = lunarDate?.nDay
                            }
                            else -> {
                            }
                        }
                        // Any frequency other than monthly or yearly leaves lunarFreq at DAILY,
                        // though the lunar switch listener already moves daily and weekly to
                        // monthly.
                        it.LUNARFREQ = lunarFreq
                    }
                    else -> {
                        var freq = EFREQ.DAILY
                        val saveDate = CalendarSolarDate(curEditorDate)
                        when (curfreq) {
                            EFREQ.DAILY -> freq = EFREQ.DAILY
                            EFREQ.WEEKLY -> {
                                freq = EFREQ.WEEKLY
                                it.BYWEEK = EWeek.toEWeek(ECalendarWeek.getByValue(saveDate.nDayOfWeek)!!)
                            }
                            EFREQ.MONTHLY -> {
                                freq = EFREQ.MONTHLY
                                it.BYMONTHDAY = saveDate.nDay
                            }
                            EFREQ.YEARLY -> {
                                freq = EFREQ.YEARLY
                                it.BYMONTH = saveDate.nMonth
                                it.BYMONTHDAY = saveDate.nDay
                            }
                            else -> {
                            }
                        }
                        it.FREQ = freq
                    }
                }
            }
            // 设置重复次数
            if (endTimeSelect == EEndTimerSelect.repeatCount) {
                it.COUNT = curSelectRepeatCount
            } else if (endTimeSelect == EEndTimerSelect.endTime) {
                // 设置结束时间
                curSelectDate?.apply {
                    val time2 = this.toDate("yyyy-MM-dd")
                    if (time2 != null) {
                        // The literal 235959 makes UNTIL the last second of the chosen day. The
                        // format string is the one initEventData parses UNTIL with.
                        it.UNTIL = SimpleDateFormat("yyyyMMdd'T'235959'Z'").format(time2)
                    }
                }
            }
        }
        // 保存重复时间
        recurrenceData.RRULE = rrule

        return recurrenceData
    }

    /**
     * Returns null when the reminder is off. Otherwise it negates the day index and splits the
     * quarter-hour index into hour and minute; for example, index 75 becomes 18:45. The last
     * argument is always 0.
     */
    private fun getReminderData(): ReminderData? {
        return when (mEventReminder.isChecked) {
            true -> {
                // 保存提醒时间
                val day = -1 * curSelectReminderDay
                val hour = curSelectReminderTime / 4
                val minute = curSelectReminderTime % 4 * 15
                ReminderData(day, hour, minute, 0)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Starts from a copy of the event's info block, so the stored event object is not changed
     * before saving. An info block is created only when a checked box needs one; unchecked boxes
     * clear their value from an existing block and otherwise leave null.
     */
    private fun getInfoData(event: event_table? = null): EventInfoData? {
        var infoData: EventInfoData? = event?.info?.Copy()
        // 微信提醒
        when (mWechatReminder.isChecked) {
            true -> {
                if (infoData == null) infoData = EventInfoData()
                infoData!!.NOTIFYWECHAT = true
            }
            false -> {
                infoData?.NOTIFYWECHAT = null
            }
        }
        // 完成
        val saveDate = curEditorDate
        when (mEventComplete.isChecked) {
            true -> {
                if (infoData == null) infoData = EventInfoData()
                // Only the editing day is added or removed, so the completion of other occurrences
                // is kept.
                infoData!!.AddCompleteDate(saveDate)
            }
            false -> {
                infoData?.RemoveCompleteDate(saveDate)
            }
        }
        return infoData
    }

    /**
     * Rounds the current time up to the next quarter-hour index, even when it is already on a
     * quarter. For example, 14:50 gives 14 * 4 + 50 / 15 + 1 = 60 (15:00), and 23:50 gives 96,
     * which wraps to 0 (0:00).
     */
    private fun getCurTimeSelect(): Int {
        // 获取当前时间戳
        val currentTime = Date()
        val calendar = Calendar.getInstance()
        calendar.time = currentTime

        val nHour = calendar.get(Calendar.HOUR_OF_DAY)
        val nMinute = calendar.get(Calendar.MINUTE) / 15 + 1
        return (nHour * 4 + nMinute) % (24 * 4) // 取下一个15分钟刻度,超过一天则回绕
    }

    /**
     * With bAlpha, the RGB channels are kept and alpha is forced to 128. For example, 0xFF336699
     * becomes 0x80336699. Without it, the colour is returned unchanged, including its own alpha.
     */
    private fun getEventTextColor(bAlpha: Boolean = false): Int {
        val textColor = textColor ?: CalendarLogicService.oConfig.cellTextColor
        when (bAlpha) {
            true -> {
                val alpha = 128
                val R = textColor and 0xFF0000 shr 16
                val G = textColor and 0x00FF00 shr 8
                val B = textColor and 0x0000FF shr 0
                return Color.argb(alpha, R, G, B)
            }
            false -> {
                return textColor
            }
        }
    }

    private fun GetRecurrenceIntervalString(): String {
        return LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_INTERVAL")
    }

    /**
     * Builds "event-<editing day without dashes>-<HHmmss>-<3-digit milliseconds>-<0 or 1>",
     * lower-cased. The last digit is 1 only when lunar repeat is on outside the USA language code.
     * Two events created in the same millisecond on the same day and lunar setting would get the
     * same id.
     */
    private fun createUnionId(): String {
        // 构建字符串
        val date = curEditorDate.replace("-", "")
        val unLunar = if (LanguageService.langCode == ELangCode.usa || !mLunarRepeat.isChecked) 0 else 1
        // 获取当前时间戳
        val currentTime = Date()
        val dateFormat = SimpleDateFormat("HHmmss")
        val formattedTime = dateFormat.format(currentTime)
        // 获取当前毫秒
        val ms = Calendar.getInstance().timeInMillis % 1000
        return String.format("EVENT-%s-%s-%03d-%d", date, formattedTime, ms, unLunar).lowercase(Locale.ROOT)
    }

    /**
     * Returns null when the editing day does not parse, which makes onAddNewEvent skip the save.
     * Otherwise it formats the parsed instant with time, milliseconds and the device zone offset.
     */
    private fun getStartDate(): String? {
        return curEditorDate.toDate("yyyy-MM-dd")?.let {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(it)
        }
    }

    /**
     * Lower bound for the end-date picker; it falls back to today when the editing day does not
     * parse.
     */
    private fun getStartDate2(): DateEntity {
        return curEditorDate.toDate("yyyy-MM-dd")?.let {
            DateEntity.target(it)
        } ?: DateEntity.today()
    }
}

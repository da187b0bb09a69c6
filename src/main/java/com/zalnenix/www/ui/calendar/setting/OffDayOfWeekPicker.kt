/*
 * A modal dialog lets the user mark each day of the week as a break day. createBodyView inflates
 * the layout and labels the seven rows with localized day names from LanguageService. It also sets
 * each switch from the break-day flags in CalendarLogicService.oConfig. When the user confirms,
 * onOk reads all seven switches and writes them first to oConfig and then to SettingConfigDB. Only
 * after both writes does it call the optional callback from setOnOptionPickedListener, while
 * cancelling writes nothing.
 */
package com.zalnenix.www.ui.calendar.setting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.github.gzuliyujiang.dialog.ModalDialog
import com.kyleduo.switchbutton.SwitchButton
import com.zalnenix.www.R
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.setting.model.SettingConfigDB

class OffDayOfWeekPicker(activity: Activity) : ModalDialog(activity) {
    /**
     * Stays null until setOnOptionPickedListener is called; while it is null, onOk saves the days
     * and calls nothing.
     */
    private var onOffDayOfWeekPickedListener: (() -> Unit)? = null

    /**
     * These label and switch fields are assigned only in createBodyView, so they are null until
     * the dialog body is built.
     */
    private var mMonDayText: TextView? = null

    private var mTuesDayText: TextView? = null

    private var mWednesDayText: TextView? = null

    private var mThursDayText: TextView? = null

    private var mFriDayText: TextView? = null

    private var mSaturDayText: TextView? = null

    private var mSunDayText: TextView? = null

    private var mMonDay: SwitchButton? = null

    private var mTuesDay: SwitchButton? = null

    private var mWednesDay: SwitchButton? = null

    private var mThursDay: SwitchButton? = null

    private var mFriDay: SwitchButton? = null

    private var mSaturDay: SwitchButton? = null

    private var mSunDay: SwitchButton? = null

    override fun createBodyView(): View {
        // With a null root, the layout params of the XML root are not applied at inflation.
        val bodyView = LayoutInflater.from(activity).inflate(com.zalnenix.www.R.layout.picker_off_dayofweek, null, false)
        // The !! throws as soon as the layout lacks one of these ids, so a renamed id fails when
        // the body is built.
        mMonDayText = bodyView.findViewById<TextView>(R.id.mMonDayText)!!
        mTuesDayText = bodyView.findViewById<TextView>(R.id.mTuesDayText)!!
        mWednesDayText = bodyView.findViewById<TextView>(R.id.mWednesDayText)!!
        mThursDayText = bodyView.findViewById<TextView>(R.id.mThursDayText)!!
        mFriDayText = bodyView.findViewById<TextView>(R.id.mFriDayText)!!
        mSaturDayText = bodyView.findViewById<TextView>(R.id.mSaturDayText)!!
        mSunDayText = bodyView.findViewById<TextView>(R.id.mSunDayText)!!

        // Labels come from LanguageService string keys, not from Android string resources, so they
        // follow the app's own language setting.
        mMonDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_MONDAY")
        mTuesDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_TUESDAY")
        mWednesDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_WEDNESDAY")
        mThursDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_THURSDAY")
        mFriDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_FRIDAY")
        mSaturDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_SATURDAY")
        mSunDayText?.text = LanguageService.GetLanguageById("IDS_COMMON_STR_SUNDAY")

        mMonDay = bodyView.findViewById<SwitchButton>(R.id.mMonDay)!!
        mTuesDay = bodyView.findViewById<SwitchButton>(R.id.mTuesDay)!!
        mWednesDay = bodyView.findViewById<SwitchButton>(R.id.mWednesDay)!!
        mThursDay = bodyView.findViewById<SwitchButton>(R.id.mThursDay)!!
        mFriDay = bodyView.findViewById<SwitchButton>(R.id.mFriDay)!!
        mSaturDay = bodyView.findViewById<SwitchButton>(R.id.mSaturDay)!!
        mSunDay = bodyView.findViewById<SwitchButton>(R.id.mSunDay)!!

        // Each switch starts from the current config; ECalendarWeek_Sta is the constant this code
        // uses for Saturday.
        mMonDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Mon)
        mTuesDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Tue)
        mWednesDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Wed)
        mThursDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Thu)
        mFriDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Fri)
        mSaturDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sta)
        mSunDay?.isChecked = CalendarLogicService.oConfig.IsBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sun)

        return bodyView
    }

    override fun onOk() {
        // The fallbacks apply only when a switch is null: Monday to Friday become true, and
        // Saturday and Sunday become false.
        val bMonDay = mMonDay?.isChecked ?: true
        val bTuesDay = mTuesDay?.isChecked ?: true
        val bWednesDay = mWednesDay?.isChecked ?: true
        val bThursDay = mThursDay?.isChecked ?: true
        val bFriDay = mFriDay?.isChecked ?: true
        val bSaturDay = mSaturDay?.isChecked ?: false
        val bSunDay = mSunDay?.isChecked ?: false

        // The in-memory config is updated before SettingConfigDB, one call per day in the same
        // Monday-to-Sunday order.
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Mon, bMonDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Tue, bTuesDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Wed, bWednesDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Thu, bThursDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Fri, bFriDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sta, bSaturDay)
        CalendarLogicService.oConfig.SetBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sun, bSunDay)

        // The same seven values are mirrored here, so any change to the day set must be made in
        // both blocks to keep the two stores in step.
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Mon, bMonDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Tue, bTuesDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Wed, bWednesDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Thu, bThursDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Fri, bFriDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sta, bSaturDay)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sun, bSunDay)

        // The listener runs last, so it sees both oConfig and SettingConfigDB already updated.
        onOffDayOfWeekPickedListener?.invoke()
    }

    /**
     * Nothing is written here, so toggled switches are not applied to either store.
     */
    override fun onCancel() {

    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun setOnOptionPickedListener(onOffDayOfWeekPickedListener: () -> Unit) {
        this.onOffDayOfWeekPickedListener = onOffDayOfWeekPickedListener
    }
}

/*
 * Builds the calendar settings screen. On creation it inflates the layout and sets each label and
 * switch from the shared CalendarLogicService.oConfig. It hides the option groups that do not
 * apply to the current language, then wires every row and switch to a method on the presenter. The
 * switches get their starting state before any listener is attached, so filling them in from the
 * config never calls the presenter.
 */
package com.zalnenix.www.ui.calendar.setting

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.kyleduo.switchbutton.SwitchButton
import com.zalnenix.www.R
import com.zalnenix.www.base.control.SettingGroupButton
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.base.ICalendarSettingView

class CalendarSettingActivity : BaseMvpActivity<CalendarSettingActivity, CalendarSettingPresenter>(), ICalendarSettingView {
    /**
     * Supplies a new presenter each time it is called; the listeners below reach it through
     * mPresenter.
     */
    override fun createPresenter(): CalendarSettingPresenter {
        return CalendarSettingPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_setting)


        // When the whole month is displayed, the week-count tip shows a localized automatic label.
        // In any other display mode it shows the maxRow number, for example "6".
        if (CalendarLogicService.oConfig.dispMonth == EDispMonth.EDispMonth_Entire) {
            findViewById<TextView>(R.id.mWeekCountTip).text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_AUTO")
        } else {
            findViewById<TextView>(R.id.mWeekCountTip).text = (CalendarLogicService.oConfig.maxRow).toString()
        }

        // For the usa language code, both the lunar and the 24 solar terms groups are hidden.
        // Their switches are still filled in and wired below; they just cannot be seen.
        if(LanguageService.getLangCode() == ELangCode.usa){
            findViewById<LinearLayoutCompat>(R.id.mShowLunarGroup).visibility= View.GONE
            findViewById<LinearLayoutCompat>(R.id.mShow24SolarTermsGroup).visibility= View.GONE
        }
        // The holiday group is shown only for chs. Under chs, all three language-dependent groups
        // stay visible; under usa, all three are hidden.
        if(LanguageService.getLangCode() != ELangCode.chs){
            findViewById<LinearLayoutCompat>(R.id.mShowHoildayGroup).visibility= View.GONE
        }

        // Each switch mirrors one boolean config flag. These assignments must stay above the
        // setOnCheckedChangeListener calls, or filling them in would report each value back to the
        // presenter as if the user had changed it.
        findViewById<SwitchButton>(R.id.mAutoSizeCalendar).isChecked = CalendarLogicService.oConfig.calendarAutoSizeDisplay
        findViewById<SwitchButton>(R.id.mShowWeekNumber).isChecked = CalendarLogicService.oConfig.showWeekNumber
        findViewById<SwitchButton>(R.id.mShowLunar).isChecked = CalendarLogicService.oConfig.showLunarCalendar
        findViewById<SwitchButton>(R.id.mShow24SolarTerms).isChecked = CalendarLogicService.oConfig.show24SolarTerms
        findViewById<SwitchButton>(R.id.mShowFestival).isChecked = CalendarLogicService.oConfig.showFestival
        findViewById<SwitchButton>(R.id.mShowHoilday).isChecked = CalendarLogicService.oConfig.showHoilday
        // The switch is on when cell thumbnails are hidden
        findViewById<SwitchButton>(R.id.mCellThumbDisplay).isChecked = ! CalendarLogicService.oConfig.cellThumbDisplay
        // The switch is on only when the bullet type is Number; any other bullet type leaves it
        // off. For an enum, === gives the same result as ==.
        findViewById<SwitchButton>(R.id.mCellShowIndex).isChecked = CalendarLogicService.oConfig.cellBulletType === ECellBulletType.Number
        findViewById<SwitchButton>(R.id.mCellTaskCompleteBack).isChecked = CalendarLogicService.oConfig.cellTaskCompleteBack
        findViewById<SwitchButton>(R.id.mShowBreakDay).isChecked = CalendarLogicService.oConfig.showBreakDaysOfWeek

        // The rows that are not switches forward their clicks to the presenter without any
        // arguments. The week-count tip is set only in onCreate; nothing in this activity updates
        // it after a change.
        findViewById<SettingGroupButton>(R.id.mWeekCount).setOnClickListener {
            mPresenter.onWeekCount()
        }
        findViewById<SettingGroupButton>(R.id.mCalendarFontColor).setOnClickListener {
            mPresenter.onCalendarTextColor()
        }
        findViewById<SettingGroupButton>(R.id.mCalendarFontSize).setOnClickListener {
            mPresenter.onCalendarTextSize()
        }
        // Each switch listener passes the new checked state straight to the matching presenter
        // setter and ignores buttonView. The thumbnail switch therefore sends its inverted state,
        // which is true when thumbnails are hidden.
        findViewById<SwitchButton>(R.id.mAutoSizeCalendar).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setAutoSizeCalendar(isChecked) }
        findViewById<SwitchButton>(R.id.mShowWeekNumber).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShowWeekNumber(isChecked) }
        findViewById<SwitchButton>(R.id.mShowLunar).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShowLunarCalendar(isChecked) }
        findViewById<SwitchButton>(R.id.mShow24SolarTerms).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShow24SolarTerms(isChecked) }
        findViewById<SwitchButton>(R.id.mShowFestival).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShowFestival(isChecked) }
        findViewById<SwitchButton>(R.id.mShowHoilday).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShowHoliday(isChecked) }
        findViewById<SwitchButton>(R.id.mCellThumbDisplay).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setCellThumbDisplay(isChecked) }
        findViewById<SwitchButton>(R.id.mCellShowIndex).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setCellShowIndex(isChecked) }
        findViewById<SwitchButton>(R.id.mCellTaskCompleteBack).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setCellTaskCompleteBack(isChecked) }
        findViewById<SettingGroupButton>(R.id.mCellFontSize).setOnClickListener{
            mPresenter.onCellTextSize()
        }
        findViewById<SettingGroupButton>(R.id.mStartDayOfWeek).setOnClickListener {
            mPresenter.onStartDayOfWeek()
        }

        findViewById<SettingGroupButton>(R.id.mStartNumberWeek).setOnClickListener {
            mPresenter.onStartNumberWeek()
        }
        findViewById<SettingGroupButton>(R.id.mOffDayOfWeek).setOnClickListener {
            mPresenter.onOffDayOfWeek()
        }

        // The break-day switch is wired last, apart from the other switches. Its starting state
        // was set earlier along with theirs.
        findViewById<SwitchButton>(R.id.mShowBreakDay).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> mPresenter.setShowBreakDay(isChecked) }
    }
}

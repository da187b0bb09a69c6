/*
 * Presenter for the calendar settings screen: each handler either opens a picker dialog on the
 * hosting activity or takes a value from the view, then writes the choice into both the live
 * CalendarLogicService.oConfig and the persisted SettingConfigDB. Most handlers then post a sticky
 * MessageEvent on the default EventBus so calendar views reload or restyle, and finally call
 * setConfigComplete, which closes the settings activity. The picker handlers use activity!! and
 * throw if no activity is attached, while setConfigComplete does nothing in that case.
 */
package com.zalnenix.www.ui.calendar.setting

import android.util.Log
import com.github.gzuliyujiang.colorpicker.ColorPicker
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.base.ICalendarSettingView
import com.zalnenix.www.ui.setting.model.SettingConfigDB
import org.greenrobot.eventbus.EventBus

/**
 * All sticky posts use the same MessageEvent class, and EventBus keeps one sticky event per class,
 * so a later post replaces any earlier one whatever its EMessageType.
 */
class CalendarSettingPresenter:BasePresenter<ICalendarSettingView>(){

    // set week count in one calendar
    fun onWeekCount() {
        // Throws NullPointerException when the presenter has no attached activity.
        activity!!.let{ act ->
            val picker = LinkagePicker(act)
            picker.titleView.text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_SELECT")
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")

            // Both listeners below compare the first column's text with the localized auto string,
            // so the provider's first-level labels must match that string exactly.
            picker.wheelLayout.setData(WeekNumberPickerProvider())

            // Records whether the dialog opened in auto mode (0, Entire) or fixed mode (1); it
            // only seeds selectValueIndex.
            var oldNumberSelect = 0
            if( CalendarLogicService.oConfig.dispMonth == EDispMonth.EDispMonth_Entire ) {
                picker.wheelLayout.setDefaultValue(0, null, null)
                oldNumberSelect = 0
            }
            else {
                // In fixed mode the second column default is maxRow - 1, e.g. maxRow 5 passes 4.
                picker.wheelLayout.setDefaultValue(1, CalendarLogicService.oConfig.maxRow - 1, null)
                oldNumberSelect = 1
            }

            var selectValueIndex = oldNumberSelect

            // Tracks the mode while the user scrolls. The row default is reapplied only on the
            // switch from auto to fixed (selectValueIndex still 0), so scrolling within fixed mode
            // does not keep resetting the second column.
            picker.wheelLayout.setOnLinkageSelectedListener { first, second, third ->

                if( first.toString() != LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_AUTO")) {
                    // reset the week count when switching away from auto
                    if( selectValueIndex == 0 ) {
                        picker.wheelLayout.setDefaultValue(1, CalendarLogicService.oConfig.maxRow - 1, null)
                    }

                    selectValueIndex = 1
                }
                else
                {
                    selectValueIndex = 0
                }
            }


            // On confirm, auto restores Entire mode and the default row count. Any other first
            // value switches to Fixing and uses the second column as maxRow.
            picker.setOnLinkagePickedListener { first, second, third ->
                if( first.toString() == LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_AUTO")) {
                    CalendarLogicService.oConfig.dispMonth = EDispMonth.EDispMonth_Entire
                    SettingConfigDB.displayMonth = EDispMonth.EDispMonth_Entire
                    CalendarLogicService.oConfig.maxRow= SettingConfigDB.DefaultValue_MaxRow
                    SettingConfigDB.maxRow = SettingConfigDB.DefaultValue_MaxRow
                }
                else {
                    CalendarLogicService.oConfig.dispMonth = EDispMonth.EDispMonth_Fixing
                    SettingConfigDB.displayMonth = EDispMonth.EDispMonth_Fixing
                    // toInt throws NumberFormatException if the second column's text is not a
                    // plain integer.
                    val extVal = second.toString().toInt()
                    CalendarLogicService.oConfig.maxRow = extVal
                    SettingConfigDB.maxRow = extVal
                }

                // Posted sticky so a calendar view that subscribes after this activity finishes
                // still receives the reload request.
                EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
                setConfigComplete()
            }

            picker.show()
        }
    }

    // set calendar text color
    fun onCalendarTextColor() {
        activity!!.let {act ->
            val picker = ColorPicker(act)
            // Opens on the current text colour; the listener hands the chosen ARGB int to
            // setCalendarTextColor.
            picker.setInitColor(CalendarLogicService.oConfig.calendarTextColor)
            picker.titleView.text = LanguageService.GetLanguageById("IDS_EDIT_SELECT_TEXTCOLOR_COLOR")
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setOnColorPickListener { selectColor ->
                setCalendarTextColor(selectColor)
            }
            picker.show()
        }
    }

    // set calendar text size
    fun onCalendarTextSize() {
        activity!!.let {act ->
            val picker = NumberPicker(act)
            // The listener is attached before the range is set; picked numbers arrive as Number
            // and are truncated with toInt.
            picker.setOnNumberPickedListener { position, number ->
                setCalendarTextSize(number.toInt())
            }
            // Font size choices run from 8 to 20 in steps of 1.
            picker.setRange(8, 20, 1)
            picker.setDefaultValue(CalendarLogicService.oConfig.calendarTextFontSize)
            picker.setTitle(LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_FONT_SIZE"))
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.show()
        }
    }

    /**
     * Posts calendarTextInfoChanged rather than calendarChangedReload, unlike most other setters
     * here.
     */
    fun setCalendarTextColor(color: Int) {
        CalendarLogicService.oConfig.calendarTextColor = color
        SettingConfigDB.calendarTextColor = color
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarTextInfoChanged))
        setConfigComplete()
    }

    fun setCalendarTextSize(size: Int) {
        CalendarLogicService.oConfig.calendarTextFontSize = size
        SettingConfigDB.calendarTextSize = size
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarTextInfoChanged))
        setConfigComplete()
    }

    // set auto size calendar display
    fun setAutoSizeCalendar(bShow: Boolean) {
        // Each boolean setter below follows the same order: live config, persisted DB, sticky
        // reload event, then close the screen.
        CalendarLogicService.oConfig.calendarAutoSizeDisplay = bShow
        SettingConfigDB.isCalenarAutoSizeDisplay = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    // set show week Number
    fun setShowWeekNumber(bShow: Boolean) {
        CalendarLogicService.oConfig.showWeekNumber = bShow
        SettingConfigDB.showWeekNumber = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    // set show Lunar Calendar
    fun setShowLunarCalendar(bShow: Boolean) {
        CalendarLogicService.oConfig.showLunarCalendar = bShow
        SettingConfigDB.showLunar = bShow
        // Logs the value read back from SettingConfigDB, not the argument.
        Log.v("setting", "setShowLunarCalendar = ${SettingConfigDB.showLunar}")
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    fun setShow24SolarTerms(bShow: Boolean) {
        // Writes the DB before the live config. Both writes finish before the event is posted, so
        // receivers see both values.
        SettingConfigDB.show24SolarTerms = bShow
        CalendarLogicService.oConfig.show24SolarTerms = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    fun setShowFestival(bShow: Boolean) {
        CalendarLogicService.oConfig.showFestival = bShow
        SettingConfigDB.showFestival = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    fun setShowHoliday(bShow: Boolean) {
        // The live config field is spelled showHoilday while the DB field is showHoliday.
        CalendarLogicService.oConfig.showHoilday = bShow
        SettingConfigDB.showHoliday = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    // set cell text display size
    fun onCellTextSize() {
        activity!!.let {act ->
            val picker = NumberPicker(act)
            picker.setOnNumberPickedListener { position, number ->
                setCellTextSize(number.toInt())
            }
            picker.setRange(8, 20, 1)
            // Same 8 to 20 picker as the calendar text size, but seeded from and saved to the cell
            // font size.
            picker.setDefaultValue(CalendarLogicService.oConfig.cellTextFontSize)
            picker.setTitle(LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_FONT_SIZE"))
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.show()
        }
    }

    fun setCellTextSize(size: Int) {
        CalendarLogicService.oConfig.cellTextFontSize = size
        SettingConfigDB.cellTextSize = size
        // Cell size changes post a full reload, whereas calendar text size posts only
        // calendarTextInfoChanged.
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    //set cell thumb display
    fun setCellThumbDisplay(bShow: Boolean) {
        // Stores the negation of the argument: bShow true saves cellThumbDisplay false, and false
        // saves true.
        CalendarLogicService.oConfig.cellThumbDisplay = !bShow
        SettingConfigDB.isCellThumbDisplay = !bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    //set cell show index
    fun setCellShowIndex(bShow: Boolean) {
        // Maps the flag to a bullet type: true gives ECellBulletType.Number, false gives
        // ECellBulletType.Null.
        if( bShow ) {
            CalendarLogicService.oConfig.cellBulletType = ECellBulletType.Number
            SettingConfigDB.cellBulletType = ECellBulletType.Number
        }
        else {
            CalendarLogicService.oConfig.cellBulletType = ECellBulletType.Null
            SettingConfigDB.cellBulletType = ECellBulletType.Null
        }

        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    // set complete task check back
    fun setCellTaskCompleteBack(bBack: Boolean) {
        // Only persists the flag. It posts no event and does not call setConfigComplete, so the
        // screen stays open and the calendar is not told to reload.
        CalendarLogicService.oConfig.cellTaskCompleteBack = bBack
        SettingConfigDB.cellTaskCompleteBack = bBack
    }

    // set start day of week
    fun onStartDayOfWeek() {
        // List order Sun to Sat matters. The picked index goes back through
        // ECalendarWeek.getByValue, and the default position is startDayOfWeek.value, so position
        // n must match the week value n.
        val data = arrayListOf<StartDayOfWeekPickerData>()
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Sun, LanguageService.GetLanguageById("IDS_COMMON_STR_SUNDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Mon, LanguageService.GetLanguageById("IDS_COMMON_STR_MONDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Tue, LanguageService.GetLanguageById("IDS_COMMON_STR_TUESDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Wed, LanguageService.GetLanguageById("IDS_COMMON_STR_WEDNESDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Thu, LanguageService.GetLanguageById("IDS_COMMON_STR_THURSDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Fri, LanguageService.GetLanguageById("IDS_COMMON_STR_FRIDAY")) )
        data.add( StartDayOfWeekPickerData(ECalendarWeek.ECalendarWeek_Sta, LanguageService.GetLanguageById("IDS_COMMON_STR_SATURDAY")) )

        activity!!.let { act ->
            val picker = OptionPicker(act)
            picker.setTitle(LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_START_OF_WEEK"))
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            // Fixed body width for the option wheel.
            picker.setBodyWidth(140)
            picker.setData( data )
            picker.setDefaultPosition( CalendarLogicService.oConfig.startDayOfWeek.value )
            picker.setOnOptionPickedListener { index, item ->
                val extWeek = ECalendarWeek.getByValue(index)!!
                CalendarLogicService.oConfig.startDayOfWeek = extWeek
                SettingConfigDB.setStartDayOfWeek(extWeek)
                EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
                setConfigComplete()
            }
            picker.show()
        }
    }

    // set start number of week
    fun onStartNumberWeek() {
        activity!!.let { act ->
            val picker = NumberPicker(act)
            picker.setOnNumberPickedListener { position, number ->
                setStartNumberWeek( number.toInt() )
            }
            // Start week number choices run from 1 to 51.
            picker.setRange(1, 51, 1)
            picker.setDefaultValue( CalendarLogicService.oConfig.startWeekNumber )
            picker.setTitle( LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_START_NUMBER_WEEK") )
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.show()
        }
    }

    fun setStartNumberWeek( nNumber: Int) {
        CalendarLogicService.oConfig.startWeekNumber = nNumber
        SettingConfigDB.startWeekNumber = nNumber
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    // set off days of week
    fun onOffDayOfWeek() {
        activity!!.let {act ->
            val picker = OffDayOfWeekPicker(act)
            picker.setTitle( LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_OFFDAY_OF_WEEK") )
            picker.okView.text = LanguageService.GetLanguageById("IDS_BUTTON_OK")
            picker.cancelView.text = LanguageService.GetLanguageById("IDS_BUTTON_CANCEL")
            picker.setOnOptionPickedListener {
                EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
                setConfigComplete()
            }
            picker.show()
        }
    }

    // set show break days of week
    fun setShowBreakDay(bShow: Boolean) {
        CalendarLogicService.oConfig.showBreakDaysOfWeek = bShow
        SettingConfigDB.showBreakDaysOfWeek = bShow
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarChangedReload))
        setConfigComplete()
    }

    fun setConfigComplete() {
        // Safe-call, so nothing happens when the presenter is detached. After finish, the
        // slide-in-left/slide-out-right pair replaces the default exit animation.
        activity?.let {act ->
            act.finish()
            act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }
}

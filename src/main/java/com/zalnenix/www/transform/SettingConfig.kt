package com.zalnenix.www.transform

import kotlinx.serialization.Serializable

/**
 * Properties with initializers are optional when decoding: a missing key keeps the default, but an
 * explicit null overrides it, so readers must still handle null.
 */
@Serializable
class SettingConfig {

    var showLunar: Boolean? = true //下方显示农历
    var show24SolarTerms: Boolean? = true //下方显示节气
    var showFestival: Boolean? = true  //下方显示节日
    var showHoilday: Boolean? = true //下方显示假期
    var showWeekNumber: Boolean? = true //显示第多少周
    var autoSize: Boolean? = true  //自动调整言语高度
    var cellFullDisplay: Boolean? = false //单元格是否全字显示
    var cellShowIndex: Boolean? = false //是否显示日程序号
    var cellTaskAutoDelay: Boolean? = false //是否顺延日程
    var isInstalled: Boolean? = false  //是否首次安装
    //月份变化值
    var dipsMonth: Int? = null
    //最大周数
    var maxRow: Int? = null
    //首日为第多少周
    var startWeekNumber: Int? = null

    // 每个月第一天为周几
    var startDayOfWeek: Int? = null
    //传递的周数
    var passedWeeks: Int? = null

    //安排日期
    var showBreakDayOfWeek: Boolean? = null//是否隐藏休息日
    /**
     * These default to null, unlike the flags above, so an unset day stays null rather than false.
     */
    var breakDayOfWeek1:Boolean?=null //是否规划周1日期
    var breakDayOfWeek2:Boolean?=null //是否规划周2日期
    var breakDayOfWeek3:Boolean?=null //是否规划周3日期
    var breakDayOfWeek4:Boolean?=null //是否规划周4日期
    var breakDayOfWeek5:Boolean?=null //是否规划周5日期
    var breakDayOfWeek6:Boolean?=null //是否规划周6日期
    var breakDayOfWeek7:Boolean?=null //是否规划周7日期

}

/*
 * Gson targets for the holiday JSON: a language tag and a list of type/date entries.
 */
package com.zalnenix.www.holiday.modal

data class HoildayDatas(var lang:String,var data:MutableList<HoildayData>)
data class HoildayData (var type: Int, var date:String)
